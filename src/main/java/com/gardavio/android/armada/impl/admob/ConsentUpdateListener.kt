/*
 * Receives the result of the consent update started by ConsentManager and records it for AdMob in
 * GdprRecorder. A failed update records nothing.
 */
package com.gardavio.android.armada.impl.admob

import com.gardavio.android.armada.impl.GdprRecorder
import com.gardavio.android.armada.impl.PLF
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentStatus

class ConsentUpdateListener : ConsentInfoUpdateListener {

    @Suppress("DEPRECATION")
    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        // the user's answer; an unknown status records nothing
        val consent = when (consentStatus) {
            ConsentStatus.PERSONALIZED -> true
            ConsentStatus.NON_PERSONALIZED -> false
            else -> null
        }
        GdprRecorder.instance.recordConsent(PLF.am, consent)
    }

    override fun onFailedToUpdateConsentInfo(reason: String) {
        // Clearing the flag lets the next requestConsent call issue a fresh update.
        ConsentManager.setConsentRequested(false)
    }

}
