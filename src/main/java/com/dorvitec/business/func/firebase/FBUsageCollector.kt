/*
 * Sends usage events to Firebase Analytics through one shared collector. record turns a parameter
 * map into a Bundle of strings, cleans the event name with processFirebaseKey and logs the event.
 * The context passed to the first getInstance call creates the analytics handle that every later
 * call reuses.
 */
package com.dorvitec.business.func.firebase

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.`fun`.pocket.games.StringFog
import com.google.firebase.analytics.FirebaseAnalytics
import com.dorvitec.business.wwkk

class FBUsageCollector private constructor(context: Context) {
    private var mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun record(realKey: String, map: Map<String, Any?>) {
        val bundle = Bundle()
        map.entries.forEach {
            val key = it.key
            val value = it.value
            // Entries with an empty key or a null value are dropped, and every other value is
            // stored as its toString, so an Int 5 becomes "5".
            if (!TextUtils.isEmpty(key) && value != null) {
                bundle.putString(key, value.toString())
            }
        }
        // The event is sent under the processed name, while the debug log below prints the raw
        // key.
        mFirebaseAnalytics.logEvent(processFirebaseKey(realKey), bundle)
        if (wwkk.isDebug()) {
            Log.i(StringFog.decrypt(""), StringFog.decrypt("") + realKey + " " + map)
        }
    }

    private fun processFirebaseKey(key: String): String {
        if (TextUtils.isEmpty(key)) {
            return ""
        }
        var kk = key
        // The isNotEmpty check is needed because startsWith with an empty prefix is true for every
        // string, which would cut the first character off each key.
        if (StringFog.decrypt("").isNotEmpty() && kk.startsWith(StringFog.decrypt(""))) {
            kk = kk.substring(1)
        }

        // Event names are cut to at most 40 characters
        if (kk.length > 40) {
            kk = kk.substring(0, 40)
        }

        return kk.replace(StringFog.decrypt(""), StringFog.decrypt(""))
    }

    companion object {

        @Volatile
        private var sIns: FBUsageCollector? = null

        /**
         * Double-checked locking: the volatile field lets the unlocked check see a finished
         * instance, and the recheck under the lock keeps two threads from both building one.
         * Contexts passed after the first call are ignored.
         */
        fun getInstance(context: Context): FBUsageCollector {
            if (sIns == null) {
                synchronized(this) {
                    if (sIns == null) {
                        sIns = FBUsageCollector(context)
                    }
                }
            }
            return sIns!!
        }
    }
}
