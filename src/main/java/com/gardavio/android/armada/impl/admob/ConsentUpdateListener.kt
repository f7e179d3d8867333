package com.gardavio.android.armada.impl.admob

import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.GdprRecorder
import com.gardavio.android.armada.impl.PLF
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

class ConsentUpdateListener : ConsentInfoUpdateListener {

    @Suppress("DEPRECATION")
    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        //是否是欧盟地区
        val consent = ConsentInformation.getInstance(ArmadaInitializer.hostContext)
        GdprRecorder.instance.recordConsent(PLF.am, consent.isRequestLocationInEeaOrUnknown)
    }

    override fun onFailedToUpdateConsentInfo(reason: String) {
        ConsentManager.setConsentRequested(false)
    }

}
