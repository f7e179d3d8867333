/*
 * Exposes ad-material operations to JavaScript running in a WebView and reports ad events back
 * into the page. Simple calls forward straight to the ArmadaManager singleton or to the recorders
 * under wwkk. showPopup and showIncentive instead move onto the main looper, fetch a material,
 * attach listeners and show it. Each display gets one id that its shown, click and close records
 * share, and listener events call back into the page through invokeJsMethod. setActivity should be
 * called before showIncentive if the activity is to be used as the display context.
 */
package com.dorvitec.business.webview

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.biggroup.tracker.tracer.AutoTrack
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.sdk.ArmadaManager
import com.nip.i.Pas
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

import java.lang.ref.WeakReference

class WKBaseJsMaterial(private val mWebView: WebView) {

    /**
     * Held weakly so this bridge, which the WebView keeps alive, does not keep a finished activity
     * from being collected; it stays null until setActivity is called.
     */
    private var mActivity: WeakReference<Activity>? = null

    @JavascriptInterface
    fun createPopupSource(placementId: Int) {
        ArmadaManager.getInstance().createPopupSource(placementId)
    }

    @JavascriptInterface
    fun createIncentiveSource(placementId: Int) {
        ArmadaManager.getInstance().createIncentiveSource(placementId)
    }

    @JavascriptInterface
    fun setInternalSpace(placementId: Int, space: Boolean) {
        ArmadaManager.getInstance().setInternalSpace(placementId, space)
    }

    @JavascriptInterface
    fun requestMaterial(placementId: Int) {
        // No listener is passed, so nothing here tells the page when the request completes;
        // hasCache can be used to check.
        ArmadaManager.getInstance().requestMaterial(placementId, null)
    }

    @JavascriptInterface
    fun hasCache(placementId: Int): Boolean {
        return ArmadaManager.getInstance().hasCache(placementId)
    }

    @JavascriptInterface
    fun finishRequest(placementId: Int) {
        ArmadaManager.getInstance().finishRequest(placementId)
    }

    @JavascriptInterface
    fun isFunctionEnabled(functionId: Int, enabled: Boolean): Boolean {
        return ArmadaManager.getInstance().isFunctionEnabled(functionId, enabled)
    }

    @JavascriptInterface
    fun showPopup(placementId: Int) {
        // JavaScript bridge calls arrive on a WebView background thread, so fetching and showing
        // the material is posted to the main looper.
        HANDLER.post {
            val popupMaterial = ArmadaManager.getInstance().fetchPopupMaterial(placementId)
            // Hash of the token, a fixed fragment and the current time in milliseconds; the same
            // value tags the shown, click and close records of this one display. It is computed
            // even when no material turns out to be available.
            val uniqueId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
            // When nothing is available for the placement, nothing is shown, recorded or reported
            // to the page.
            if (popupMaterial != null) {
                popupMaterial.setOnMaterialCloseListener(object : OnMaterialCloseListener {
                    override fun onMaterialClose() {
                        wwkk.dp().recordADClose(placementId, uniqueId)
                        invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                    }
                })
                popupMaterial.setOnMaterialClickListener(object : OnMaterialClickListener {
                    override fun onMaterialClick() {
                        wwkk.dp().recordADClick(placementId, uniqueId)
                        invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                    }
                })
                // Listeners are attached before showing so events raised during display are not
                // missed; the shown record follows the show call.
                popupMaterial.showAsPopup()
                wwkk.dp().recordADShown(placementId, uniqueId)
            }
        }
    }

    @JavascriptInterface
    fun showIncentive(placementId: Int) {
        HANDLER.post {
            val incentiveMaterial = ArmadaManager.getInstance().fetchIncentiveMaterial(placementId)
            val uniqueId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
            if (incentiveMaterial != null) {
                incentiveMaterial.setIncentiveMaterialListener(object : IIncentiveMaterialListener {
                    override fun onRewarded(rewardAmount: Float, rewardType: String) {
                        invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                    }

                    override fun onDismissed() {
                        invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                    }
                })
                incentiveMaterial.setOnMaterialCloseListener(object : OnMaterialCloseListener {
                    override fun onMaterialClose() {
                        wwkk.dp().recordADClose(placementId, uniqueId)
                        // The page call is queued on the main looper rather than made inline,
                        // since WebView methods are meant to run on the UI thread.
                        HANDLER.post {
                            invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                        }
                    }
                })
                incentiveMaterial.setOnMaterialClickListener(object : OnMaterialClickListener {
                    override fun onMaterialClick() {
                        wwkk.dp().recordADClick(placementId, uniqueId)
                        invokeJsMethod(StringFog.decrypt("") + placementId + StringFog.decrypt(""))
                    }
                })
                // Prefer the attached activity, fall back to the application context
                val context: Context? = mActivity?.get() ?: wwkk.app()
                // If neither an activity nor the application is available, the material is neither
                // shown nor recorded as shown.
                if (context != null) {
                    wwkk.dp().recordADShown(placementId, uniqueId)
                    incentiveMaterial.show(context)
                }
            }
        }
    }

    @JavascriptInterface
    fun recordADFeaturePv(featureId: Int) {
        wwkk.dp().recordADFeaturePv(featureId)
    }

    /**
     * Overload chosen from JavaScript by argument count; params is a JSON string turned into a map
     * by WKBaseJsInterface.parseJsonToUsageMap.
     */
    @JavascriptInterface
    fun recordADFeaturePv(featureId: Int, params: String) {
        wwkk.dp().recordADFeaturePv(featureId, WKBaseJsInterface.parseJsonToUsageMap(params))
    }

    @JavascriptInterface
    fun recordADShouldShow(featureId: Int) {
        wwkk.dp().recordADShouldShow(featureId, null)
    }

    @JavascriptInterface
    fun recordADShouldShow(featureId: Int, params: String) {
        wwkk.dp().recordADShouldShow(featureId, WKBaseJsInterface.parseJsonToUsageMap(params), null)
    }

    @JavascriptInterface
    fun sendSSPEd(sspId: Int, sceneId: Int, adId: String, code: String) {
        // Besides forwarding to the armada manager under wwkk.fluyt(), an AutoTrack event is
        // raised with the scene id passed as a string.
        wwkk.fluyt().armadaManager.sendSSPEd(sspId, sceneId, adId, code)
        AutoTrack.onADEvent(Pas.Ad.AD_SHOWN, sceneId.toString(), code, adId)
    }

    @JavascriptInterface
    fun sendSSPClick(sspId: Int, sceneId: Int, adId: String, code: String) {
        wwkk.fluyt().armadaManager.sendSSPClick(sspId, sceneId, adId, code)
        AutoTrack.onADEvent(Pas.Ad.AD_CLICK, sceneId.toString(), code, adId)
    }

    private fun invokeJsMethod(script: String) {
        // The script's result is discarded. evaluateJavascript is used from KitKat on; earlier
        // releases lack it, so the same string goes through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null)
        } else {
            mWebView.loadUrl(script)
        }
    }

    fun setActivity(activity: Activity) {
        mActivity = WeakReference(activity)
    }

    companion object {
        /**
         * One handler shared by every instance, bound to the main looper so that posted blocks run
         * on the UI thread.
         */
        private val HANDLER = Handler(Looper.getMainLooper())
    }
}
