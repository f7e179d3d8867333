/*
 * Interstitial variant of the Unity loader: when the manager runs the pending request, it reports
 * a new UnityPopupMaterial as loaded.
 */
package com.gardavio.android.armada.impl.unity

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.PpLDTP

class UnityPopupLoader(id: Int, placement: String) : UnityBaseLoader(id, placement) {
    override fun getLoaderType(): IMaterialLoaderType = PpLDTP.unt

    override fun loadMaterial() {
        onLoadSucceed(UnityPopupMaterial())
    }
}
