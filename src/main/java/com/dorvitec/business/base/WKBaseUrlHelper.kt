/*
 * Decides whether the referrer counts as normal: an empty referrer, a match with either stored
 * value, or any exception reading it all give true.
 */
package com.dorvitec.business.base

import android.text.TextUtils
import com.android.fluyt.sdk.Fluyt
import com.`fun`.pocket.games.StringFog

object WKBaseUrlHelper {
    var WKBASE_URL_T0 = StringFog.decrypt("")
        private set
    var WKBASE_URL_T0_DES = StringFog.decrypt("")
        private set

    fun isNormalUrl(): Boolean {
        try {
            val referrer: String? = Fluyt.getReferrer()
            //referrer 为空视为正常
            if (TextUtils.isEmpty(referrer)) {
                return true
            }
            // False only when the referrer is non-empty and matches neither stored value.
            return referrer == WKBASE_URL_T0 || referrer == WKBASE_URL_T0_DES
        } catch (e: Exception) {
        }
        return true
    }

}
