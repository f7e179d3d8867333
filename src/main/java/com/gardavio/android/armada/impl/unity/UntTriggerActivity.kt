/*
 * Shows a Unity Ads placement whose id arrives as an intent extra under the key from getExtraKey,
 * with this Activity as host, and finishes itself on resume.
 */
package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.unity3d.ads.UnityAds

/**
 * Unity播放Activity
 */
class UntTriggerActivity : Activity() {

    companion object {
        private var extraKey: String = StringFog.decrypt("")

        fun getExtraKey(): String {
            return extraKey
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val placement = intent.getStringExtra(extraKey)
        // Without a placement nothing is shown, and the Activity just closes in onResume.
        if (!TextUtils.isEmpty(placement)) {
            UnityAds.show(this, placement)
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate directly, so the Activity finishes right after the show
        // call is issued.
        finish()
    }
}
