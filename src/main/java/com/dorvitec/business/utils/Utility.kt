/*
 * Reads carrier and locale details from a Context and returns an empty string or null when the
 * input is missing. getMcc and getMnc both split the SIM operator code from getMncSim, so they
 * follow the same SIM-ready and error rules.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog

object Utility {
    fun getMncNetwork(context: Context): String =
        (context.getSystemService(StringFog.decrypt("")) as TelephonyManager).networkOperator

    /**
     * Joins language and country with a separator from StringFog and lowercases the result. A null
     * Context or null resources gives "".
     */
    fun getLocale(context: Context?): String {
        if (context == null) {
            return ""
        }
        return if (context.resources != null) {
            (context.resources.configuration.locale.language + StringFog.decrypt("") + context.resources.configuration.locale.country).lowercase()
        } else ""
    }

    fun getCountryCode(context: Context?): String {
        if (context == null) {
            return ""
        }
        return if (context.resources != null) {
            context.resources.configuration.locale.country
        } else ""
    }

    /**
     * Returns the SIM operator only while the SIM state is READY. Any other state, a missing
     * service or a thrown exception yields "".
     */
    fun getMncSim(context: Context): String {
        val tm =
            context.getSystemService(StringFog.decrypt("")) as? TelephonyManager
        try {
            if (tm != null && tm.simState == TelephonyManager.SIM_STATE_READY) {
                return tm.simOperator.orEmpty()
            }
        } catch (e: Exception) {
        }
        return ""
    }

    fun getMnc(context: Context): String? {
        val mnc = getMncSim(context)
        // Codes shorter than five characters are rejected. Otherwise the first three characters
        // are the MCC and the rest are the MNC, so "310260" gives "260" here and "310" from
        // getMcc.
        if (TextUtils.isEmpty(mnc) || mnc.length < 5) {
            return null
        }
        val mcc = mnc.substring(0, 3)
        return mnc.substring(3, mnc.length)
    }

    fun getMcc(context: Context): String? {
        val mnc = getMncSim(context)
        if (TextUtils.isEmpty(mnc) || mnc.length < 5) {
            return null
        }
        val mcc = mnc.substring(0, 3)
        val mncCode = mnc.substring(3, mnc.length)
        return mcc
    }

}
