/*
 * Reads raw device values, namely the network operator string and the configured locale, for
 * matching against the lists in Constants; each read returns an empty string instead of failing
 * when its source is missing.
 */
package com.dorvitec.business.locating

import android.content.Context
import android.telephony.TelephonyManager

import com.`fun`.pocket.games.StringFog

import java.util.Locale

object NetworkUtils {

    @JvmStatic
    fun getMncNetwork(context: Context?): String {
        if (context == null) {
            return ""
        }

        val telephonyManager =
            context.getSystemService(StringFog.decrypt("")) as? TelephonyManager ?: return ""
        return telephonyManager.networkOperator
    }

    // Lowercased language and country of the configured locale, joined by a separator.
    @JvmStatic
    fun getLocale(context: Context?): String {
        if (context == null) {
            return ""
        }
        val resources = context.resources
        if (resources != null) {
            val locale: Locale = resources.configuration.locale
            // The two parts are joined before lowercasing, so both the language and the country
            // come back in lower case.
            return (locale.language + StringFog.decrypt("") + locale.country).lowercase()
        }
        return ""
    }
}
