/*
 * Rewarded variant of the shared Vungle load flow: it reports IcLDTP.vg as its loader type and
 * delivers a VungleIncentiveMaterial bound to this loader.
 */
package com.gardavio.android.armada.impl.consent

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.IcLDTP

/**
 * 加载激励视频相关数据结构
 *
 */
class VungleIncentiveLoader(id: Int, placement: String) : VungleLoader(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType = IcLDTP.vg

    override fun deliverMaterial() = onLoadSucceed(VungleIncentiveMaterial(this, mPlacement))
}
