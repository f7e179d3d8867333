/*
 * Rewarded variant of the Unity loader: when the manager runs the pending request, it reports a
 * new UnityRewardedMaterial as loaded.
 */
package com.gardavio.android.armada.impl.unity

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.IcLDTP

class UnityRewardedLoader(id: Int, placement: String) : UnityBaseLoader(id, placement) {
    override fun getLoaderType(): IMaterialLoaderType = IcLDTP.unt

    override fun loadMaterial() {
        onLoadSucceed(UnityRewardedMaterial())
    }

}
