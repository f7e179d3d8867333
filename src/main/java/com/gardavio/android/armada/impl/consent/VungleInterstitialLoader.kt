/*
 * Interstitial variant of the shared Vungle load flow: it reports PpLDTP.vg as its loader type and
 * delivers a VungleInterstitialMaterial bound to this loader.
 */
package com.gardavio.android.armada.impl.consent

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.PpLDTP

/**
 * 加载插屏视频相关数据结构
 *
 */
class VungleInterstitialLoader(id: Int, placement: String) : VungleLoader(id, placement) {

    override fun getLoaderType(): IMaterialLoaderType = PpLDTP.vg

    override fun deliverMaterial() = onLoadSucceed(VungleInterstitialMaterial(mPlacement, this))
}
