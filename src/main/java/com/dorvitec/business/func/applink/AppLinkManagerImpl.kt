/*
 * Collects deferred deep-link targets from two sources, the install referrer string and the
 * Facebook deferred app link fetch. It launches each target as an activity at most once per source
 * until the state is reset. The referrer target is read from a key/value map parsed from the
 * referrer string. init resets the launch flags and starts the asynchronous Facebook fetch, whose
 * callback stores the URI in a field. targetUri and handleDeferredDeepLink therefore only see the
 * Facebook target after that callback has run, and both prefer the referrer target.
 */
package com.dorvitec.business.func.applink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.facebook.applinks.AppLinkData
import com.`fun`.pocket.games.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.referrer.InstallReferrer

class AppLinkManagerImpl private constructor() : AppLinkManager {
    /**
     * The map is rebuilt on every read. The string is split into entries and each entry into
     * parts, and an entry needs at least two parts to count. Only the first two parts are used, so
     * an entry split into [k, v, x] stores k→v. A later entry with the same key overwrites an
     * earlier one.
     */
    override val installReferrerData: HashMap<String, String>
        get () {
            val data = HashMap<String, String>();
            val configString = InstallReferrer.installReferrer;
            if (TextUtils.isEmpty(configString)) {
                return data;
            }

            // trailing empty parts are dropped, as with Java's String.split
            val infos = configString!!.split(Regex(StringFog.decrypt("")))
                .dropLastWhile { part -> part.isEmpty() }.toTypedArray();

            infos.forEach {
                val configInfo = it.split(Regex(StringFog.decrypt("")))
                    .dropLastWhile { part -> part.isEmpty() }.toTypedArray()
                if (configInfo.size >= 2) {
                    data[configInfo[0]] = configInfo[1]
                }
            }
            return data;
        }


    /**
     * Each flag is set only after startActivity succeeds, so a failed launch leaves it false and
     * the next call may retry.
     */
    private var isAdWordsDeferredAppLinkTargetUriStarted = false;
    private var isFacebookDeferredAppLinkTargetUriStarted = false;
    private var facebookDeferredAppLinkTargetUri: Uri? = null;

    override val targetUri: Uri?
        get () {
            val adWordsDeferredAppLinkTargetUri = getAdWordsDeferredAppLinkTargetUri()
            // The Facebook URI stays null until the fetch callback fires, so an early read can
            // return null even when a target will arrive.
            return adWordsDeferredAppLinkTargetUri ?: facebookDeferredAppLinkTargetUri

        }

    private fun getAdWordsDeferredAppLinkTargetUri():Uri? {

        val targetUrl = installReferrerData[REFERRER_DATA_TARGET_URL_KEY]
        if (TextUtils.isEmpty(targetUrl)) {
            return null
        }
        return Uri.parse(targetUrl)
    }


    override fun init() {
        resetHandleState();
        AppLinkData.fetchDeferredAppLinkData(wwkk.app(), object : AppLinkData.CompletionHandler{
            override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                if (appLinkData != null) {
                    val targetUri: Uri? = appLinkData.targetUri;
                    wwkk.log(TAG, StringFog.decrypt("") + targetUri);
                    // A null appLinkData or an empty URI leaves any previously stored URI
                    // untouched.
                    if (targetUri != null && !TextUtils.isEmpty(targetUri.toString())) {
                        facebookDeferredAppLinkTargetUri = targetUri;
                    }
                }else {
                    wwkk.log(TAG, StringFog.decrypt(""));
                }
            }

        })
    }

    override fun handleDeferredDeepLink(context: Context): Boolean {
        // The || short-circuits, so when the referrer target launches, the Facebook target is not
        // tried on this call.
        return handleAdWordsDeferredAppLinkTargetUrl(context) ||
        handleFacebookDeferredAppLinkTargetUrl(context);
    }

    private fun handleAdWordsDeferredAppLinkTargetUrl(context: Context): Boolean {
        if (isAdWordsDeferredAppLinkTargetUriStarted) {
            wwkk.log(TAG, StringFog.decrypt(""));
            return false;
        }
        val targetUrl = installReferrerData[REFERRER_DATA_TARGET_URL_KEY];
        if (TextUtils.isEmpty(targetUrl)) {
            return false;
        }

        val intent = Intent();
        try {
            intent.data = Uri.parse(targetUrl);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
            // without it Android throws instead of launching.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            isAdWordsDeferredAppLinkTargetUriStarted = true;
            return true;
        } catch (e: Exception) {
            wwkk.loge(TAG, StringFog.decrypt("") + targetUrl)
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return false;
    }

    private fun handleFacebookDeferredAppLinkTargetUrl(context: Context): Boolean {

        if (isFacebookDeferredAppLinkTargetUriStarted) {
            wwkk.log(TAG, StringFog.decrypt(""));
            return false;
        }
        // Null here means either that the fetch has not completed yet or that it found no target.
        if (facebookDeferredAppLinkTargetUri == null) { // application do not have deferredAppLinkTargetUrl
            return false
        }
        val intent = Intent()
        intent.data = facebookDeferredAppLinkTargetUri;
        try {
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            isFacebookDeferredAppLinkTargetUriStarted = true;
            return true;
        } catch (e: Exception) {
            wwkk.loge(TAG, StringFog.decrypt("") + facebookDeferredAppLinkTargetUri);
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return false;
    }

    /**
     * Only the launch flags are cleared; the stored Facebook URI is kept, so after a reset the
     * same target can be launched again.
     */
    override fun resetHandleState() {
        isAdWordsDeferredAppLinkTargetUriStarted = false;
        isFacebookDeferredAppLinkTargetUriStarted = false;
    }

    companion object {

        @Volatile
        private var instance: AppLinkManagerImpl? = null;

        /**
         * Both values are decoded once, when the companion object is initialized.
         */
        private var TAG = StringFog.decrypt("");
        private var REFERRER_DATA_TARGET_URL_KEY = StringFog.decrypt("");

        /**
         * Uses the same double-checked locking as the A/B test manager, so wwkk.Ext always
         * receives the single shared instance.
         */
        fun registerInstance() {
            wwkk.Ext.setAppLinkManager(
                instance
                    ?: synchronized(this) {
                        instance
                            ?: AppLinkManagerImpl().also { instance = it }
                    }
            )
        }

    }
}
