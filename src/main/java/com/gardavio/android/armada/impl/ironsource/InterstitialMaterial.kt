package com.gardavio.android.armada.impl.ironsource

import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.ironsource.mediationsdk.IronSource

/**
 * Popup material for an IronSource demand-only interstitial, using the inherited placement as the
 * instance id.
 */
class InterstitialMaterial : PopupMaterialImpl() {

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_IRONSOURCE_POPUP
    }

    override fun showAsPopup(): Boolean {
        // Checks readiness first, so an instance that is not ready returns false without
        // attempting a show.
        if (IronSource.isISDemandOnlyInterstitialReady(placement)) {
            IronSource.showISDemandOnlyInterstitial(placement)
            return true
        }
        return false
    }

    override fun destroy() {
    }
}
