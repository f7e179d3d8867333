/*
 * Entry activity for Firebase Dynamic Links. It records that it was opened, resolves the link from
 * its launch intent asynchronously, passes the link to DeepLinkHandler and finishes itself on
 * every outcome.
 */
package com.dorvitec.business.func.firebase.dynamiclink

import android.app.Activity
import android.os.Bundle
import android.util.Log

import com.`fun`.pocket.games.StringFog
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.record.dp.DPConst

class IntentUriHandler : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wwkk.dp().record(DPConst.DL_OPEN_HANDLER)
        // The listeners are tied to this activity, so they are removed if it stops before the
        // lookup completes.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this, OnSuccessListener { pendingDynamicLinkData ->
                if (DynamicLinkManagerImpl.sInstance == null) {
                    wwkk.dp().record(DPConst.DL_OPEN_FAILED, UsageUtils.getUsageMap(UsageUtils.FAIL_REASON, StringFog.decrypt("")).toMutableMap())
                    finish()
                    return@OnSuccessListener
                }
                // A success with no link data, or data without a link, just finishes without
                // routing.
                val deepLink = pendingDynamicLinkData?.link
                if (deepLink != null) {
                    DeepLinkHandler().handleDeepLink(this@IntentUriHandler, deepLink)
                }
                finish()
            })
            .addOnFailureListener(this) { e ->
                if (wwkk.isDebug()) {
                    // The error is logged only in debug builds; the user simply leaves this
                    // screen.
                    Log.w(DeepLinkHandler.TAG, StringFog.decrypt(""), e)
                }
                finish()
            }
    }

}
