/*
 * Adapts a StripMaterial2 to the embedded material interfaces. It passes the wrapped material's
 * slot, impl, expiry and sequence to EmbeddedMaterialAd and copies its request metadata at
 * construction. Most calls forward to material2, while the text and image getters return null or
 * 0.0 because the strip provides its own view. Refresh events flow from material2 to this wrapper
 * and on to the listener set through setRefreshListener. destroy tears down both objects and drops
 * that listener.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.StripRefreshListener
import com.gardavio.android.armada.impl.IMaterialImplListener
import com.gardavio.android.armada.impl.ISSPMedia

/**
 * The wrapper for armada strip material.
 */
class StripMaterial(
    private val material2: StripMaterial2
) : EmbeddedMaterialAd(material2.adSlot, material2.impl, material2.expireTime, material2.sequence),
    IStripMaterial, StripRefreshListener {

    private var refreshListener: StripRefreshListener? = null

    init {
        setRequestTime(material2.getRequestTime())
        setRequestType(material2.getRequestType())
        setLoaderType(material2.getLoaderType())
        setPlacementId(material2.getPlacementId())
        setSspExtra(material2.getSspExtra())

        // The shared impl reports its events to material2, not to this wrapper; the cast throws if
        // material2 is not an IMaterialImplListener.
        impl.setMaterialImplListener(material2 as IMaterialImplListener)
    }

    /**
     * Returns the wrapped StripMaterial2 itself and does nothing else.
     */
    fun reportClosed(): StripMaterial2 {
        return material2
    }

    override fun getExtraData(): String? {
        return material2.getExtraData()
    }

    override fun setExtraData(extraData: String?) {
        material2.setExtraData(extraData)
    }

    override fun getSspId(): Int {
        return material2.getSspId()
    }

    override fun getMaterialType(): Int {
        return material2.getMaterialType()
    }

    override fun isRefreshSuccess (): Boolean{
        return material2.isRefreshSuccess()
    }

    override fun onShown() {
        material2.onShown()
    }

    /**
     * Always returns a new StripMaterialMedia, whatever the context and size.
     */
    override fun createMedia(context: Context, mediaSize: Int): ISSPMedia {
        return StripMaterialMedia()
    }

    override fun getLayoutId(views: TemplateViews): Int {
        return R.layout.custom_strip_embedded_material_layout
    }

    /**
     * Clears the container before material2 adds its strip, so a rebound view does not keep the
     * previous strip.
     */
    override fun bindViews(context: Context, views: TemplateViews, view: View) {
        val strip = view.findViewById<View>(R.id.inner_active_banner) as FrameLayout
        strip.removeAllViews()
        material2.addStrip(strip)
    }

    /**
     * No template wrapping is applied; the view is returned unchanged.
     */
    override fun wrapAdView(view: View, template: TemplateBase): View {
        return view
    }

    override fun addStrip(strip: ViewGroup) {
        return material2.addStrip(strip)
    }

    override fun bindView(context: Context, view: View, template: TemplateBase?) {
    }

    override fun resume() {
        return material2.resume()
    }

    override fun pause() {
        return material2.pause()
    }

    override fun setUpLogo(adchoice: ImageView) {
    }

    override fun setOnMaterialClickListener(l: OnMaterialClickListener) {
        material2.setOnMaterialClickListener(l)
    }

    /**
     * Registers this wrapper with material2 so callbacks pass through onStripLoaded and
     * onStripFailed; a later call replaces the earlier listener.
     */
    override fun setRefreshListener(l: StripRefreshListener) {
        refreshListener = l
        material2.setRefreshListener(this)
    }

    override fun onStripLoaded() {
        refreshListener?.onStripLoaded()
    }

    override fun onStripFailed(error: String) {
        refreshListener?.onStripFailed(error)
    }

    override fun getTitle(): String? {
        return null
    }

    override fun getDescription(): String? {
        return null
    }

    override fun getActionTitle(): String? {
        return null
    }

    override fun getSourceName(): String? {
        return null
    }

    override fun getRating(): Double {
        return 0.0
    }

    override fun getIconUrl(): String? {
        return null
    }

    override fun getBannerUrl(): String? {
        return null
    }

    /**
     * Clearing the listener means refresh callbacks arriving after destroy reach no one.
     */
    override fun destroy() {
        super.destroy()
        material2.destroy()
        refreshListener = null
    }

}
