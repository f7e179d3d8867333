/*
 * Wraps an EmbeddedMaterialAd as a PopupMaterial so that one ad can go through the popup path
 * while its data and callbacks stay with the wrapped ad. The constructor passes the wrapped ad's
 * slot, impl, expiry and sequence to the base class. The init block copies the request metadata
 * and points the impl's listener at the wrapped ad, so impl events reach it rather than this
 * wrapper. Nearly every getter and action is passed through to the wrapped ad. The shorter
 * showAsPopup overloads fill missing arguments with zero and end in the three-argument form.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.sdk.ArmadaManager

class EmbeddedMaterial(private val material: EmbeddedMaterialAd) : PopupMaterial(material.adSlot,
    material.impl,
    material.expireTime,
    material.sequence), IEmbeddedMaterial {

    /**
     * Copying the request time, type, loader type, placement id and ssp extra makes this wrapper's
     * own fields hold the same values as the wrapped ad.
     */
    init {
        setRequestTime(material.requestTime)
        setRequestType(material.requestType)
        setLoaderType(material.loaderType)
        setPlacementId(material.placementId)
        setSspExtra(material.sspExtra)
        impl.setMaterialImplListener(material)
    }

    /**
     * Returns the wrapped ad object itself.
     */
    val reportExposed: EmbeddedMaterialAd
        get() = material

    override fun getExtraData(): String? = material.getExtraData()

    override fun setExtraData(extraData: String?) {
        material.setExtraData(extraData)
    }

    override fun getSspId(): Int = material.getSspId()

    override fun getMaterialType(): Int = material.materialType

    override fun getFallbackId(): String? = material.getFallbackId()

    override fun getIconUrl(): String? = material.iconUrl
    override fun getBannerUrl(): String? = material.bannerUrl

    override fun getActionTitle(): String? = material.actionTitle

    override fun getTitle(): String? = material.title

    override fun getDescription(): String? = material.description

    override fun getRating(): Double = material.rating

    override fun isCanClickAllView(): Boolean = material.isCanClickAllView

    override fun showAsPopup() {
        showAsPopup(0)
    }

    override fun showAsPopup(style: Int) {
        showAsPopup(style, 0L)
    }

    override fun showAsPopup(style: Int, gravity: Long) {
        showAsPopup(style, gravity, 0L)
    }

    /**
     * The style, gravity and placementId arguments are not used; the popup config always comes
     * from the ad slot. With no popup display registered, nothing is shown and onShown is not
     * called.
     */
    override fun showAsPopup(style: Int, gravity: Long, placementId: Long) {
        if (ArmadaManager.sPopupDisplay != null) {
            ArmadaManager.sPopupDisplay?.showAsPopup(this, adSlot.getPopupConfig())

            material.onShown()
        }
    }

    override fun onShown() {
        material.onShown()
    }

    /**
     * The wrapped ad is destroyed first, then the base-class state.
     */
    override fun destroy() {
        material.destroy()
        super.destroy()
    }

    override fun onElementsLoaded(elements: List<MtrVElm>, custom: Boolean) {
        material.onElementsLoaded(elements, custom)
    }

    override fun hasIcon(): Boolean = material.hasIcon()

    override fun loadIcon(view: ImageView) {
        material.loadIcon(view)
    }

    override fun loadBanner(view: ImageView) {
        material.loadBanner(view)
    }

    override fun registerClickView(ctx: Context, view: View) {
        material.registerClickView(ctx, view)
    }

    override fun setOnMaterialClickListener(onAdClickListener: OnMaterialClickListener) {
        material.setOnMaterialClickListener(onAdClickListener)
    }
}
