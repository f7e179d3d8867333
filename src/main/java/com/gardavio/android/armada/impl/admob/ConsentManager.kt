/*
 * Drives AdMob consent for native loads. requestConsent pulls a publisher id out of the placement
 * and starts one asynchronous ConsentInformation update, guarded by consentRequested.
 * ConsentUpdateListener clears that flag on failure, so a later load retries. applyPersonalization
 * tags each AdRequest according to the host's personalization setting and records that choice in
 * GdprRecorder.
 */
package com.gardavio.android.armada.impl.admob

import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.GdprRecorder
import com.gardavio.android.armada.impl.PLF
import com.google.ads.consent.ConsentInformation
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

import java.util.HashMap

object ConsentManager {

    /**
     * Set to true only after a publisher id was found. The early exits that report an error leave
     * it false.
     */
    private var consentRequested = false

    fun setConsentRequested(consentRequested: Boolean) {
        this.consentRequested = consentRequested
    }

    fun isConsentRequested(manager: ConsentManager): Boolean {
        return this.consentRequested
    }

    fun requestConsent(placement: String) {
        val buildVersion = Build.VERSION.SDK_INT
        // 19 is Build.VERSION_CODES.KITKAT
        if (buildVersion < 19) return
        if (consentRequested) {
            return
        }

        if (TextUtils.isEmpty(placement)) {
            return
        }

        // publisherId runs from the first marker's index, inclusive, to the second's, exclusive.
        // With start 3 and end 15 it is the 12 characters at indexes 3 to 14. A missing marker,
        // reversed order or empty result reports an error instead.
        val start = placement.indexOf(StringFog.decrypt(""), 0, ignoreCase = false)
        val end = placement.indexOf(StringFog.decrypt(""), 0, ignoreCase = false)

        if (start < 0 || end < 0) {
            reportConsentError(placement)
            return
        }

        if (start >= end) {
            reportConsentError(placement)
            return
        }

        val publisherId = placement.substring(start, end)
        if (TextUtils.isEmpty(publisherId)) {
            reportConsentError(placement)
            return
        }

        // Set before the asynchronous call, so loads started while the update is pending do not
        // request again.
        consentRequested = true

        val ids = arrayOf(publisherId)
        val consentInformation = ConsentInformation.getInstance(ArmadaInitializer.hostContext)
        consentInformation.requestConsentInfoUpdate(ids, ConsentUpdateListener())
    }

    private fun reportConsentError(placement: String) {
        val data = HashMap<String, Any>()
        data[StringFog.decrypt("")] = placement
        data[StringFog.decrypt("")] = StringFog.decrypt("")
        ArmadaInitializer.sDataCollect?.recordInternalData(StringFog.decrypt(""), data)
    }

    fun applyPersonalization(builder: AdRequest.Builder) {
        // A value of 0 or 1 from allowPersonalizedMaterial adds a one-entry AdMobAdapter extras
        // bundle and records refusal or consent. Any other value, or no sArmada, leaves the
        // request untouched and records nothing.
        val sArmada = ArmadaInitializer.sArmada

        //不允许获取个性化广告 or 不申请个性化推荐
        if (sArmada != null && sArmada.allowPersonalizedMaterial() == 0) {
            val bundle = Bundle()
            bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)

            // 上报 不同意个性化广告
            GdprRecorder.instance.recordConsent(PLF.am, false)

        } else if (sArmada != null && sArmada.allowPersonalizedMaterial() == 1) {
            val bundle = Bundle()
            bundle.putString(StringFog.decrypt(""), StringFog.decrypt(""))
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)

            // 上报 同意个性化广告
            GdprRecorder.instance.recordConsent(PLF.am, true)
        }
    }


}
