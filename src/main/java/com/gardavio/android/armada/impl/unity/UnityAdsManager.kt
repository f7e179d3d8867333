/*
 * Single bridge between the Unity Ads SDK and the Unity loaders and materials. It initializes the
 * SDK when the instance is first obtained. Pending interstitial and banner loaders and the
 * registered ad and banner listeners are kept in maps keyed by placement id, and each SDK callback
 * is routed to the entry for its placement. Interstitial loads wait until their placement is ready
 * or reports an error, while banner loads retry until the SDK reports itself initialized. Each map
 * holds one entry per placement, so a later registration for the same id replaces the earlier one.
 */
package com.gardavio.android.armada.impl.unity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.IUnityBannerListener
import com.unity3d.services.banners.UnityBanners

/**
 * Unity广告加载器的管理器
 *
 */
class UnityAdsManager private constructor() : IUnityAdsListener, IUnityBannerListener {

    private val interstitialLoads = HashMap<String, UnityBaseLoader>()
    private val adListeners = HashMap<String, UnityAdCallback>()

    private val bannerLoads = HashMap<String, UnityBannerLoader>()
    private val bannerListeners = HashMap<String, UnityBannerMaterial>()

    /**
     * Set once at construction; when it is false, every interstitial and banner load fails
     * immediately.
     */
    private val initialized: Boolean

    /**
     * Activity built by resolveActivity, cached and reused on later calls.
     */
    private var activity: Activity? = null

    init {
        initialized =
            initialize(ArmadaInitializer.hostContext)
    }

    /**
     * 解析到当前可用的{@link Activity}对象
     */
    @SuppressLint("PrivateApi")
    private fun resolveActivity(context: Context?): Activity? {
        if (context == null) {
            return null
        }

        val activity = this.activity
        if (activity == null) {
            // With no cached Activity, a bare UnityBaseActivity is given the application context
            // so initialization has an Activity even when no foreground one is tracked.
            val stubActivity = UnityBaseActivity()
            stubActivity.setHostContext(context.applicationContext)
            try {
                // 通过反射把应用的Context写入Activity父类的字段
                val field = stubActivity::class.java.superclass.getDeclaredField(StringFog.decrypt(""))
                field.isAccessible = true
                field.set(stubActivity, context.applicationContext)
                this.activity = stubActivity
                return this.activity
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        } else {
            return activity
        }
        // Reached only when the reflective write threw; initialize then reports failure.
        return null
    }

    private fun initialize(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // The foreground Activity is preferred, and the constructed one is used only when none is
        // tracked.
        var currentActivity = ArmadaInitializer.mForegroundActivity?.get()
        if (currentActivity == null) {
            currentActivity = resolveActivity(context)
        }

        if (currentActivity == null) {
            return false
        }

        // Consent is written and the banner listener set before UnityAds.initialize, so both are
        // in place when SDK callbacks begin.
        UnityConsentManager.updateConsent(context)
        UnityBanners.setBannerListener(this)
        UnityAds.initialize(
            currentActivity,
            ArmadaInitializer.unityGameId,
            this,
            ArmadaInitializer.unityTestAdEnabled
        )

        return true
    }

    fun loadInterstitial(loader: UnityBaseLoader) {
        val placementId = loader.getPlacementName()

        if (!initialized) {
            loader.failLoad(StringFog.decrypt(""))
        } else if (UnityAds.isReady(placementId)) {
            // A placement that is already ready is served synchronously. Otherwise the loader
            // waits for onUnityAdsReady or onUnityAdsError.
            loader.runPendingRequest()
        } else {
            interstitialLoads[placementId] = loader
        }
    }

    fun removeInterstitial(loader: UnityBaseLoader) {
        interstitialLoads.remove(loader.getPlacementName())
    }

    fun registerAdListener(listener: UnityAdCallback) {
        val placementId = listener.placement
        if (placementId != null) {
            adListeners[placementId] = listener
        }
    }

    override fun onUnityAdsReady(placementId: String?) {
        if (placementId == null) {
            return
        }
        //当广告可用的时候，调用分发广告的逻辑
        if (interstitialLoads.containsKey(placementId)) {
            // Removed before running, so each pending loader is served only once.
            val c = interstitialLoads.remove(placementId)
            c?.runPendingRequest()
        }
    }

    override fun onUnityAdsStart(placementId: String?) {
        if (placementId == null) {
            return
        }
        if (adListeners.containsKey(placementId)) {
            adListeners[placementId]?.onSSPShown()
        }
    }

    override fun onUnityAdsFinish(placementId: String?, result: UnityAds.FinishState?) {
        if (placementId == null || result == null) {
            return
        }
        if (adListeners.containsKey(placementId)) {
            // The listener is removed on finish and must be registered again for the next show of
            // that placement.
            val listener = adListeners.remove(placementId)
            listener?.onAdFinished(result)
        }
    }

    override fun onUnityAdsError(error: UnityAds.UnityAdsError?, placementId: String?) {
        if (placementId == null) {
            return
        }

        // Only pending interstitial loads are failed; errors for placements without one are
        // dropped.
        if (interstitialLoads.containsKey(placementId)) {
            val c = interstitialLoads.remove(placementId)
            if (error != null && c != null) {
                c.failLoad(error.name)
            } else {
                c?.failLoad("")
            }
        }
    }

    fun loadBannerAd(loader: UnityBannerLoader) {
        val placementId = loader.getPlacementName()
        if (!initialized) {
            loader.failLoad(StringFog.decrypt(""))
        } else {
            bannerLoads[placementId] = loader
            // Each banner load starts at retry count 0.
            loadBanner(placementId, loader, 0)
        }
    }

    private fun loadBanner(placementId: String, loader: UnityBannerLoader, retryCount: Int) {
        // Checks the SDK's own initialized state rather than the initialized field, which only
        // records that initialize was called.
        if (UnityAds.isInitialized()) {
            // Banners load into the foreground Activity; without one the load fails instead of
            // waiting.
            val activity = ArmadaInitializer.mForegroundActivity?.get()
            if (activity != null) {
                UnityBanners.loadBanner(activity, placementId)
            } else {
                loader.failLoad(StringFog.decrypt(""))
            }
        } else {
            scheduleBannerRetry(loader, placementId, retryCount)
        }
    }

    private fun scheduleBannerRetry(loader: UnityBannerLoader, placementId: String, retryCount: Int) {
        // Retries once a second: starting from count 0, loadBanner runs with count 10 about ten
        // seconds later, and if the SDK is still not initialized the load fails.
        if (retryCount >= 10) {
            loader.failLoad(StringFog.decrypt(""))
        } else {
            // Handler() binds to the calling thread's Looper, so this path needs a thread that has
            // one.
            Handler().postDelayed({
                loadBanner(placementId, loader, (retryCount + 1))
            }, 1000L)
        }
    }

    fun registerBannerListener(listener: UnityBannerMaterial) {
        val placementId = listener.placement
        if (placementId != null) {
            bannerListeners[placementId] = listener
        }
    }

    override fun onUnityBannerLoaded(placementId: String?, view: View?) {
        if (placementId == null) {
            return
        }

        // The loader is removed whether or not a view arrived, so a later callback for the same id
        // finds nothing.
        val loader = bannerLoads.remove(placementId)
        if (view != null) {
            loader?.onBannerReady(view)
        } else {
            loader?.failLoad(StringFog.decrypt(""))
        }
    }

    override fun onUnityBannerUnloaded(placementId: String?) {

    }

    override fun onUnityBannerShow(placementId: String?) {
        if (placementId != null) {
            bannerListeners[placementId]?.notifyShown()
        }
    }

    override fun onUnityBannerClick(placementId: String?) {
        if (placementId != null) {
            bannerListeners[placementId]?.notifyClicked()
        }
    }

    override fun onUnityBannerHide(placementId: String?) {
        if (placementId != null) {
            // Hiding drops the listener, so later show or click events for that placement are not
            // reported.
            bannerListeners.remove(placementId)
        }
    }

    override fun onUnityBannerError(message: String?) {
        // The error carries no placement id, so every pending banner loader is failed; the entries
        // are not removed here.
        bannerLoads.values.forEach {
            if (message != null) {
                it.failLoad(message)
            } else {
                it.failLoad("")
            }
        }
    }

    /**
     * The constructor runs SDK initialization, so the first getInstance call triggers it.
     */
    companion object {
        private val instanceLazy =
            lazy {
                UnityAdsManager()
            }

        fun getInstance(): UnityAdsManager = instanceLazy.value
    }
}
