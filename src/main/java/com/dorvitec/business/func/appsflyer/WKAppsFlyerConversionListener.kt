/*
 * Receives AppsFlyer attribution callbacks and turns each one into event records sent to three
 * DataPointCollector sinks: recordByType with dpType, firebaseRecord and appsFlyerRecord.
 * Successful conversion data, plus any non-empty URL found in it, is stored through
 * wwkk.appsflyer(). Reporting of that data happens only once per app version code, tracked in
 * SharePreUtils. The failure and open-attribution callbacks report every time, and put a fixed
 * fallback text in place of a missing error or missing data.
 */
package com.dorvitec.business.func.appsflyer

import android.text.TextUtils
import com.appsflyer.AppsFlyerConversionListener
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.record.dp.DataPointCollector
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import java.util.HashMap

class WKAppsFlyerConversionListener : AppsFlyerConversionListener {
    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        // The map is stored even when null, which replaces any conversion data kept earlier.
        wwkk.appsflyer().setAfConversionData(conversionData)
        conversionData?.let {
            val afUrl = it[StringFog.decrypt("")]?.toString()
            // A missing or empty URL leaves the URL stored earlier unchanged.
            if (afUrl != null && afUrl.isNotEmpty()) {
                wwkk.appsflyer().setAfUrl(afUrl)
            }
            // The default of -1 makes the first callback after install report. For example, if 5
            // is stored and the app is now at 6, it reports and stores 6; a later callback at 6
            // skips reporting.
            val versionCode = SharePreUtils.getInstance().getInt(StringFog.decrypt(""), -1)
            val curVersionCode = Utils.getVersionCode(wwkk.app().applicationContext)
            if (versionCode != curVersionCode) {
                // The new version code is saved before the records are sent, so if a record call
                // throws, the report is still not repeated for this version.
                SharePreUtils.getInstance().putInt(StringFog.decrypt(""), curVersionCode)
                // The first two sinks get a HashMap copy of the entries, while appsFlyerRecord
                // gets the original map.
                val tempMap = HashMap<String, Any>()
                for (set in it){
                    tempMap[set.key] = set.value
                }
                DataPointCollector.INSTANCE.recordByType(DataPointCollector.dpType, StringFog.decrypt(""), tempMap)
                DataPointCollector.INSTANCE.firebaseRecord(StringFog.decrypt(""), tempMap)
                DataPointCollector.INSTANCE.appsFlyerRecord(StringFog.decrypt(""), it)
            }
        }
    }

    /**
     * The same choice is made for all three sinks: the error text if it is non-empty, otherwise
     * the fallback text.
     */
    override fun onConversionDataFail(catchError: String?) {
        DataPointCollector.INSTANCE.recordByType(
            DataPointCollector.dpType,
            StringFog.decrypt(""),
            if (catchError.isNullOrEmpty()) StringFog.decrypt("") else catchError
        )
        DataPointCollector.INSTANCE.firebaseRecord(
            StringFog.decrypt(""),
            if (catchError.isNullOrEmpty()) StringFog.decrypt("") else catchError
        )
        DataPointCollector.INSTANCE.appsFlyerRecord(
            StringFog.decrypt(""),
            if (catchError.isNullOrEmpty()) StringFog.decrypt("") else catchError
        )
    }

    override fun onAppOpenAttribution(conversionData: MutableMap<String, String>?) {
        // Non-null data is copied into a HashMap for the first two sinks; null data sends fallback
        // texts to all three.
        if (conversionData != null){
            val tempMap = HashMap<String, String>()
            for (entry in conversionData){
                tempMap[entry.key] = entry.value
            }
            DataPointCollector.INSTANCE.recordByType(DataPointCollector.dpType, StringFog.decrypt(""), tempMap)
            DataPointCollector.INSTANCE.firebaseRecord(StringFog.decrypt(""), tempMap)
            DataPointCollector.INSTANCE.appsFlyerRecord(StringFog.decrypt(""), conversionData)
        }else{
            DataPointCollector.INSTANCE.recordByType(
                DataPointCollector.dpType,
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            DataPointCollector.INSTANCE.firebaseRecord(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            DataPointCollector.INSTANCE.appsFlyerRecord(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )

        }
    }

    override fun onAttributionFailure (catchError: String) {
        // catchError is a non-null type here, so this check only separates empty from non-empty
        // text.
        if (!TextUtils.isEmpty(catchError)) {
            DataPointCollector.INSTANCE.recordByType(
                DataPointCollector.dpType,
                StringFog.decrypt(""),
                catchError
            )
            DataPointCollector.INSTANCE.firebaseRecord(
                StringFog.decrypt(""),
                catchError
            )
            DataPointCollector.INSTANCE.appsFlyerRecord(
                StringFog.decrypt(""),
                catchError
            )
        } else {
            DataPointCollector.INSTANCE.recordByType(
                DataPointCollector.dpType,
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            DataPointCollector.INSTANCE.firebaseRecord(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            DataPointCollector.INSTANCE.appsFlyerRecord(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )

        }
    }
}
