/*
 * Adapts an IncentiveMaterial to the PopupMaterial API. Construction copies the wrapped material's
 * slot, impl, expiry, sequence and request metadata in the same way as the embedded wrapper.
 * Showing, the listeners, onShown and the extra data are all passed to the wrapped material.
 */
package com.gardavio.android.armada.core

import android.content.Context
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.sdk.ArmadaManager

class IncentiveMaterialProxy(private val material: IncentiveMaterial) : PopupMaterial(material.adSlot,
    material.impl,
    material.expireTime,
    material.sequence), IIncentiveMaterial {

    init {
        setRequestTime(material.requestTime)
        setRequestType(material.requestType)
        setLoaderType(material.loaderType)
        setPlacementId(material.placementId)
        setSspExtra(material.sspExtra)
        // The impl's general listener points at the wrapped material; that material also registers
        // itself separately as the impl's incentive listener.
        impl.setMaterialImplListener(material)
    }

    override fun getExtraData(): String? = material.getExtraData()

    override fun setExtraData(extraData: String?) {
        material.setExtraData(extraData)
    }

    /**
     * The popup arguments are not used. The show runs through the wrapped material with
     * ArmadaManager.sHostContext; if that is null nothing happens, and the Boolean result is
     * dropped.
     */
    override fun showAsPopup(style: Int, gravity: Long, placementId: Long) {
        ArmadaManager.sHostContext?.let {
            material.show(it)
        }
    }

    override fun setIncentiveMaterialListener(l: IIncentiveMaterialListener) {
        material.setIncentiveMaterialListener(l)
    }

    override fun onShown() {
        material.onShown()
    }

    override fun show(hostContext: Context): Boolean {
        return material.show(hostContext)
    }

    override fun setOnMaterialClickListener(onClickListener: OnMaterialClickListener) {
        material.setOnMaterialClickListener(onClickListener)
    }

    override fun setOnMaterialCloseListener(onCloseListener: OnMaterialCloseListener) {
        material.setOnMaterialCloseListener(onCloseListener)
    }
}
