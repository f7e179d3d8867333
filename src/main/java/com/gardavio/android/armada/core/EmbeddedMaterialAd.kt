/*
 * Wraps one embedded ad material for display: it exposes the material's text and image fields,
 * fills a template view with them, binds click handling and works out which activity the view ends
 * up attached to. The usual path is getOrInflateView, then bindViews, then bindView. bindView adds
 * a one-shot attach listener, binds the click binder for non-AdMob types and creates the
 * impression observer. When the view attaches, the activity hash is stored and read back through
 * getPriority. shouldReportImpression compares impression tracker state with that hash. destroy
 * cancels image loads and unbinds before handing off to the base class.
 */
package com.gardavio.android.armada.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.api.MediaStyle
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.cache.CacheManager
import com.gardavio.android.armada.cache.ImageRequestManager
import com.gardavio.android.armada.cache.MaterialImageType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.ISSPMedia
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.impression.ImpressionStore
import com.gardavio.android.armada.sdk.impression.ImpressionTracker
import com.gardavio.android.armada.utility.ConfigStore
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.SSPInfo

/**
 * When base is not an EmbeddedMaterialImpl the ad still works: the content getters return null,
 * the rating is 0.0 and heightWidthRatio falls back to 5/6.
 */
open class EmbeddedMaterialAd(
    ad: AdConfig2,
    base: MaterialImpl,
    requestTs: Long,
    materialType: Int
) : BaseMaterial(ad,base, requestTs, materialType), IEmbeddedMaterial {

    private var helper: EmbeddedMaterialBinder? = null
    /**
     * Set once in init. It is non-null only when base is an EmbeddedMaterialImpl, and every
     * content getter reads through it.
     */
    private val material: EmbeddedMaterialImpl?
    private var viewElements: List<MtrVElm> = mutableListOf()
    /**
     * Written only by onElementsLoaded and returned as-is by isCanClickAllView.
     */
    private var canClickAllView = false
    /**
     * Zero means no activity has been found yet. The hash is filled by the attach listener and
     * compared with tracker hashes in shouldReportImpression, so zero never produces a match.
     */
    private var attachedContextHash = 0 // hash of the activity the ad view is attached to

    override fun isCanClickAllView(): Boolean = canClickAllView

    /**
     * Priority is simply the attached activity hash, so any comparison against getPriority
     * compares activities.
     */
    override fun getPriority(): Int = attachedContextHash

    init {
        if (base is EmbeddedMaterialImpl) {
            this.material = base
        } else {
            this.material = null
        }
    }

    override fun getIconUrl(): String? = material?.iconUrl

    override fun getBannerUrl(): String? = material?.bannerUrl

    override fun getActionTitle(): String? = material?.actionTitle

    override fun getTitle(): String? = material?.title

    override fun getDescription(): String? = material?.description

    override fun getRating(): Double = material?.rating ?: 0.0

    /**
     * Builds a new EmbeddedMaterialBinder on each read, or returns null when there is no material.
     */
    private val reportClosed: EmbeddedMaterialBinder?
        get() = if (material == null) null else EmbeddedMaterialBinder(material)

    /**
     * With no material the ratio is 5f / 6, about 0.833.
     */
    val heightWidthRatio: Float
        get() = material?.heightWidthRatio ?: 5f / 6

    /**
     * A missing title or banner URL is digested as an empty string, so a key is produced even when
     * both are absent.
     */
    override fun contentKey() = DeviceUtil.digestConcat(title ?: "", bannerUrl ?: "")

    val imageCache: CacheManager
        get() = CacheManager.factory.instance

    /**
     * These are the clickable regions handed to the binder: the global config list when
     * multiClickRegion is on, otherwise the elements from onElementsLoaded.
     */
    val reportExposed: List<MtrVElm>
        get() = if (ConfigStore.instance.multiClickRegion) {
            ConfigStore.instance.multiClickElements
        } else {
            viewElements
        }

    /**
     * Passes the banner and icon URLs to the image cache, each under its own image type; null or
     * empty URLs are skipped.
     */
    fun reportReady() {
        val bUrl = bannerUrl

        if (!TextUtils.isEmpty(bUrl)) {
            imageCache.store(bUrl!!, MaterialImageType.Bn)
        }

        val icUrl = iconUrl
        if (!TextUtils.isEmpty(icUrl)) {
            imageCache.store(icUrl!!, MaterialImageType.Ic)
        }
    }

    private fun isUsable(bitmap: Bitmap?): Boolean {
        return bitmap != null && !bitmap.isRecycled
    }

    override fun hasIcon(): Boolean {
        return !TextUtils.isEmpty(iconUrl)
    }

    /**
     * With no icon URL the view is set GONE so the layout closes the slot. Otherwise the load is
     * registered with this ad as the callback, the same key destroy later removes with
     * removeByCallback.
     */
    override fun loadIcon(view: ImageView) {
        val icUrl = iconUrl
        if (!TextUtils.isEmpty(icUrl) && icUrl != null) {
            view.visibility = View.VISIBLE
            ImageRequestManager.load(this, view, icUrl, MaterialImageType.Ic)
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Unlike loadIcon, this leaves the view's visibility unchanged when there is no banner URL.
     */
    override fun loadBanner(view: ImageView) {
        val bUrl = bannerUrl
        if (bUrl != null && !TextUtils.isEmpty(bUrl)) {
            ImageRequestManager.load(this, view, bUrl, MaterialImageType.Bn)
        }
    }

    override fun registerClickView(context: Context, view: View) {
        bindView(context, view, null)
    }

    /**
     * True only for the AdMob embedded type, and in that case bindView skips the click binder.
     */
    private fun buildBaseParams(): Boolean {
        return materialType == MaterialType.TYPE_ADMOB_EMBEDDED
    }

    /**
     * Order of steps: the attach listener is added first, then the binder runs with the current
     * clickable regions (non-AdMob only), and the impression observer is created last.
     */
    open fun bindView(context: Context, view: View, builder: TemplateBase?) {
        addAttachListener(view)

        if (!buildBaseParams()) {
            reportClosed?.let {
                // bind to resolve clicking
                it.bind(context, view, builder, reportExposed)
            }
        }

        createImpressionObserver()
    }

    private fun addAttachListener(view: View) {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) {

            }

            // Starts from v and climbs the parent chain until some context yields a non-zero hash,
            // stopping when a parent is null or not a View. Example: a view whose context is a
            // ContextThemeWrapper around an activity resolves on the first step through one
            // unwrap.
            override fun onViewAttachedToWindow(v: View) {
                attachedContextHash = 0
                // try to find the attached activity hash
                var row: View = v
                while (getPriority() == 0) {
                    row.context?.getActivityHash()?.let {
                        if (it != -1) attachedContextHash = it
                    }
                    val parent = row.parent
                    if (parent != null && (row.parent is View)) {
                        row = parent as View
                    } else break
                }

                // The listener removes itself, so later detach and re-attach cycles keep the first
                // hash found.
                v.removeOnAttachStateChangeListener(this)

                // The impression state is logged only once an activity is known and the observer
                // from bindView exists.
                if (getPriority() != 0 && impressionObserver != null) {
                    logImpressionState()
                }
            }

            // Unwraps at most one ContextWrapper layer. Any other context returns 0, which keeps
            // the loop climbing to the parent.
            private fun Context.getActivityHash(): Int {
                if (this is Activity) return hashCode()
                // Check the wrapped base context
                var ctx: Context? = this
                if (ctx is ContextWrapper) {
                    ctx = ctx.baseContext
                }
                return if (ctx is Activity) {
                    ctx.hashCode()
                } else 0
            }
        })
    }

    /**
     * Performs two checks against the attached activity hash. A non-zero sessionStart equal to it
     * marks the stored record exposed and saves it. The result is true only when pausedHash is
     * non-zero and equal to it, so a view whose activity was never found never reports.
     */
    override fun shouldReportImpression(state: ImpressionTracker.State): Boolean {
        val observer = impressionObserver
        if (state.sessionStart != 0 && state.sessionStart == getPriority() && observer != null) {
            observer.record.exposed = true
            ImpressionStore.instance.save(observer.record)
        }

        return state.pausedHash != 0 && state.pausedHash == getPriority()
    }

    /**
     * Marks the material available and gives the record the view, then checks three branding
     * slots. Each slot is shown, with the extra logo, only for its own network: Facebook, MoPub or
     * Flurry. Otherwise the slot is hidden.
     */
    open fun wrapAdView(view: View, mapped: TemplateBase): View? {

        reportAvailable()
        materialRecord
            ?.setAdView(view)
        val adChoicesView = mapped.getAdChoiceView(view)?.also {
            if (materialType == MaterialType.TYPE_FACEBOOK_EMBEDDED) {
                it.visibility = View.VISIBLE
                material?.setUpExtraLogo(it)
            } else {
                it.visibility = View.GONE
            }
        } ?: run {
            val data = HashMap<String, Any>()
            data[StringFog.decrypt("")] = adSlot.id
            data[StringFog.decrypt("")] = MtrErCd.IT.errorCode
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            data[StringFog.decrypt("")] = uniqueKey
            val collector: IArmadaDataCollector? = ArmadaManager.sDataCollect
            collector?.recordData(StringFog.decrypt(""), data)
            throw IllegalStateException(StringFog.decrypt(""))
        }
        mapped.getOptIconView(view)?.also {
            if (materialType == MaterialType.TYPE_MOPUB_EMBEDDED) {
                it.visibility = View.VISIBLE
                material?.setUpExtraLogo(it)
            } else {
                it.visibility = View.GONE
            }
        } ?: run {
            val data = HashMap<String, Any>()
            data[StringFog.decrypt("")] = adSlot.id
            data[StringFog.decrypt("")] = MtrErCd.IT.errorCode
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            data[StringFog.decrypt("")] = uniqueKey
            val collector: IArmadaDataCollector? = ArmadaManager.sDataCollect
            collector?.recordData(StringFog.decrypt(""), data)
            throw IllegalStateException(StringFog.decrypt(""))
        }

        mapped.getFlurryBrandLogo(view)?.also {
            if (materialType == MaterialType.TYPE_FLURRY_EMBEDDED ) {
                it.visibility = View.VISIBLE
                material?.setUpExtraLogo(it)
            } else {
                it.visibility = View.GONE
            }
        } ?: run {
            val data = HashMap<String, Any>()
            data[StringFog.decrypt("")] = adSlot.id
            data[StringFog.decrypt("")] = MtrErCd.IT.errorCode
            data[StringFog.decrypt("")] = StringFog.decrypt("")
            data[StringFog.decrypt("")] = uniqueKey
            val collector: IArmadaDataCollector? = ArmadaManager.sDataCollect
            collector?.recordData(StringFog.decrypt(""), data)
            throw IllegalStateException(StringFog.decrypt(""))
        }

        // Returns null when there is no material or wrapMaterialView returns null. reportRequested
        // fires only for a non-null wrapped view.
        return material?.wrapMaterialView(
            view,
            mapped.getTitleView(view),
            mapped.getIconView(view),
            mapped.getMediaView(view),
            mapped.getDescriptionView(view),
            mapped.getCTAView(view)
        )
            ?.also {
                reportRequested()
            }
    }

    /**
     * Uses the material's own media when it supplies one. Otherwise it falls back to an album
     * container for MEDIA_STYLE_ALBUM, and to a banner ImageView for any other style.
     */
    open fun createMedia(context: Context, mediaStyle: Int): ISSPMedia? {
        var media = material?.getMedia(context)
        if (media == null) {
            media = if (mediaStyle == MediaStyle.MEDIA_STYLE_ALBUM) {
                SspMediaContainer(context, this)
            } else {
                createBannerMedia(context)
            }
        }

        return media
    }

    protected fun createBannerMedia(context: Context): ISSPMedia {
        return BannerMedia(context, this)
    }

    fun getMediaWidthHeightRatio(views: TemplateViews): Float {
        return views.mediaWidthHeightRatio
    }

    /**
     * Layout resource used to inflate the ad view
     *
     * @param views the template views
     */
    open fun getLayoutId(views: TemplateViews): Int {
        return views.layoutId

    }

    /**
     * A cached view skips inflation but is still rebound, so every field is rewritten. Inflation
     * passes false for attachToRoot, so the caller must add the view to the container itself.
     */
    fun getOrInflateView(context: Context, views: TemplateViews, cacheView: View?, container: ViewGroup): View {
        val inflaterView = cacheView
            ?: LayoutInflater.from(context).inflate(
                getLayoutId(views),
                container,
                false
            )!!

        bindViews(context, views, inflaterView)

        return inflaterView
    }

    /**
     * Binding comes first, so click handling and the impression observer exist before any text or
     * images are set.
     */
    protected open fun bindViews(context: Context, views: TemplateViews, view: View) {
        bindView(context, view, views as TemplateBase?)


        // The title is rendered as HTML and falls back to plain text if parsing throws. An empty
        // title clears the text so a reused cached view shows nothing stale.
        views.getTitleView(view)?.also {
            if (!TextUtils.isEmpty(title)) {
                try {
                    it.text = Html.fromHtml( title)
                } catch (e: Exception) {
                    it.text = title
                }

            } else {
                it.text = null
            }
        }

        views.getIconView(view)?.also { loadIcon(it) }

        // The ad tag follows whether an icon URL exists, not whether the icon actually loaded.
        view.findViewById<View>(R.id.keyboard_banner_ad_tag)?.also {
            if (hasIcon()) {
                it.visibility = View.VISIBLE

            } else {
                it.visibility = View.GONE
            }
        }

        val descriptionTV = views.getDescriptionView(view)
        var desc = description

        // The description is hidden when empty and rendered as HTML otherwise.
        if (descriptionTV != null) {
            if (TextUtils.isEmpty(desc)) {
                descriptionTV.visibility = View.GONE
            } else {
                descriptionTV.visibility = View.VISIBLE
                descriptionTV.text = Html.fromHtml(desc)
            }

        }

        val ctaV = views.getCTAView(view)
        // when CTATextView is manually set
        val ctaTextV = views.getCTATextView(view)
        var actionTitle = actionTitle
        // The action title is cut to 13 characters. For example, "Download Now Free" (17
        // characters) becomes "Download Now ", keeping the trailing space. A dedicated CTA text
        // view takes priority over the CTA view.
        if (!TextUtils.isEmpty(actionTitle)) {
            if (actionTitle!!.length > MAX_ACTION_TITLE_LENGTH) {
                actionTitle = actionTitle.substring(0, MAX_ACTION_TITLE_LENGTH)
            }
            when {
                ctaTextV != null -> ctaTextV.text = actionTitle
                ctaV != null -> ctaV.text = actionTitle
                else -> {
                }
            }
        }
    }

    /**
     * Every type except Facebook copies the title and description into the SSP info.
     */
    override fun buildSspInfo(mediaStyle: Int): SSPInfo {
        return super.buildSspInfo(mediaStyle).apply {
            if (materialType != MaterialType.TYPE_FACEBOOK_EMBEDDED) {
                title = this@EmbeddedMaterialAd.title
                description = this@EmbeddedMaterialAd.description
            }
        }
    }

    /**
     * The callback removal is posted to the main looper, so it runs on the main thread whichever
     * thread calls destroy. Unbind failures are only printed, so super.destroy always runs.
     */
    override fun destroy() {
        Handler(Looper.getMainLooper()).post {
            ImageRequestManager.removeByCallback(this@EmbeddedMaterialAd)
        }

        helper = null

        try {
            reportClosed?.unbind()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.destroy()
    }

    /**
     * Called with the element list and the click-all flag that reportExposed and isCanClickAllView
     * later return.
     */
    override fun onElementsLoaded(children: List<MtrVElm>, canClickAll: Boolean) {
        this.viewElements = children
        this.canClickAllView = canClickAll
    }

    fun onViewReady(view: View) {
        attachView(view)
    }

    open fun setUpLogo(imageView: ImageView) {
        material?.setUpExtraLogo(imageView)
    }

    /**
     * A center-cropped ImageView filled through loadBanner. It holds nothing to recycle, and it
     * reports that cutting is supported, which matches the crop.
     */
    private class BannerMedia(context: Context, private val ad: EmbeddedMaterialAd) : ISSPMedia {
        private val imageView: ImageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }

        override fun getMediaView(): View = imageView

        override fun loadMedia() {
            ad.loadBanner(imageView)
        }

        override fun recycle() {}

        // The banner image may be cut
        override fun supportCut(): Boolean {
            return true
        }
    }

    companion object {
        /**
         * Action text length limit is 13
         */
        private val MAX_ACTION_TITLE_LENGTH = 13
    }
}
