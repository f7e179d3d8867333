/*
 * Wraps an interstitial (popup) material and decides whether a show attempt may reach
 * PopupMaterialImpl. Every showAsPopup overload ends in the three-argument one. That overload
 * refuses the show when ArmadaManager's sequence rule forbids it, when the page tracker is
 * inactive, when the screen is off, or when a secure keyguard is locked. Each refusal calls
 * onClose and records statistics with an error code, while a successful show marks the material
 * exposed and reports the request completed. For AdMob popups, shouldReportImpression binds the
 * material to a launched activity through its hash code and a uniqueKey intent extra. It confirms
 * the impression once a later activity carries the same key.
 */
package com.gardavio.android.armada.core

import android.util.Log
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.PageTracker
import com.gardavio.android.armada.sdk.impression.ImpressionStore
import com.gardavio.android.armada.sdk.impression.ImpressionTracker
import com.gardavio.android.armada.utility.DeviceUtil

/**
 * The wrapper for armada interstitial material.
 */
open class PopupMaterial(
    adConfig: AdConfig2,
    impl: MaterialImpl,
    expireTime: Long,
    sequence: Int
) : BaseMaterial(adSlot = adConfig, impl = impl, expireTime = expireTime, sequence = sequence),
    IPopupMaterial {

    /**
     * Stays null when impl is not a PopupMaterialImpl; showAsPopup then gets a null result and
     * takes its failure branch.
     */
    private var popupImpl: PopupMaterialImpl? = null

    /**
     * Hash code of the activity tagged in shouldReportImpression; 0 means no activity is bound
     * yet, and getPriority returns this value.
     */
    private var activityHash: Int = 0

    init {
        if (impl is PopupMaterialImpl) {
            popupImpl = impl
        }
    }

    /**
     * Set only through showTopOnLS and read back by isShownTopOnLS; the show logic in this class
     * never consults it.
     */
    private var shownTopOnLS: Boolean = false

    override fun isShownTopOnLS(): Boolean {
        return shownTopOnLS
    }

    /**
     * Returns the bound activity's hash rather than a ranking; shouldReportImpression treats 0 as
     * "not yet bound".
     */
    override fun getPriority(): Int {
        return activityHash
    }

    /**
     * The shorter overloads pass zero for the animation, delay and timeout they omit.
     */
    override fun showAsPopup() {
        showAsPopup(0)
    }

    /**
     * Only AdMob popups get an impression observer, and it is created just before the impl is
     * asked to show.
     */
    private fun reportExposed() {
        if(getMaterialType() == MaterialType.TYPE_ADMOB_POPUP) {
            createImpressionObserver()
        }
    }

    override fun showAsPopup(animEnter: Int) {
        showAsPopup(animEnter, 0)
    }

    override fun showAsPopup(animEnter: Int, delay: Long) {
        showAsPopup(animEnter, delay, 0L)
    }

    override fun showAsPopup(animEnter: Int, delay: Long, timeout: Long) {
        // Reported before any check, so refused attempts are also counted as available.
        reportAvailable()

        // Check if the popup material can be shown by SEQ.
        if (!ArmadaManager.getInstance().allowPopupMaterial(getMaterialType())) {
            // Notify the popup material request closed.
            super.onClose()
            // Report the popup material show refused by SEQ.

            val internalParams = hashMapOf<String, Any>()
            // Internal record for the sequence refusal holds the slot id, the placement id only
            // when non-null, a fixed reason, and the page tracker's listener label and status.
            internalParams[StringFog.decrypt("")] = adSlot.slotId
            placementId?.let {
                internalParams[StringFog.decrypt("")] = it
            }
            internalParams[StringFog.decrypt("")] = StringFog.decrypt("")

            val label = PageTracker.getInstance().getListenerLabel()
            internalParams[StringFog.decrypt("")] = label

            internalParams[StringFog.decrypt("")] = PageTracker.getInstance().getListenerStatus()

            // For the internal statistics record.
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), internalParams)

            // Public record carries MtrErCd.SEQ and falls back to an empty placement id when none
            // is set.
            val params = hashMapOf<String, Any>()
            params[StringFog.decrypt("")] = adSlot.slotId
            params[StringFog.decrypt("")] = MtrErCd.SEQ.errorCode
            params[StringFog.decrypt("")] = placementId ?: ""
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
            return
        }

        // Without a host context the screen counts as on and unlocked, so only the page tracker
        // check can refuse.
        val context = ArmadaManager.sHostContext

        val isScreenOn = context?.let {
            DeviceUtil.isScreenOn(it)
        } ?: true

        // A locked keyguard blocks the popup only when it is also secure.
        val isLocked = context?.let {
            DeviceUtil.isKeyguardLocked(it) && DeviceUtil.isKeyguardSecure(it)
        } ?: false

        // Check screen status and listener status
        if (!PageTracker.getInstance().isActive() || !isScreenOn || isLocked) {
            // Notify the popup material request closed.
            super.onClose()
            // Report the popup material show failed with listener-label and listener-status info.

            val internalParams = hashMapOf<String, Any>()
            internalParams[StringFog.decrypt("")] = adSlot.slotId
            placementId?.let {
                internalParams[StringFog.decrypt("")] = it
            }

            val params = hashMapOf<String, Any>()
            params[StringFog.decrypt("")] = adSlot.slotId

            // Reasons are tested in the order screen off, then locked, then inactive tracker; a
            // screen that is both off and locked is reported only as SO.
            if (!isScreenOn) {
                internalParams[StringFog.decrypt("")] = StringFog.decrypt("")
                params[StringFog.decrypt("")] = MtrErCd.SO.errorCode
            } else if (isLocked) {
                internalParams[StringFog.decrypt("")] = StringFog.decrypt("")
                params[StringFog.decrypt("")] = MtrErCd.DL.errorCode
            } else {
                internalParams[StringFog.decrypt("")] = StringFog.decrypt("")
                params[StringFog.decrypt("")] = MtrErCd.OS.errorCode
            }

            val label = PageTracker.getInstance().getListenerLabel()
            internalParams[StringFog.decrypt("")] = label

            internalParams[StringFog.decrypt("")] = PageTracker.getInstance().getListenerStatus()

            // Besides going to internal statistics, this record is also stored in the page tracker
            // session, with the placement id defaulting to empty.
            internalParams[StringFog.decrypt("")] = placementId ?: ""

            // Store the failed information in the page tracker.
            PageTracker.getInstance().putSessionInfo(internalParams)
            // For the internal statistics record.
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), internalParams)

            // For public statistics record.
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)

            return
        }

        // The observer is set up before the impl shows the popup.
        reportExposed()
        // A null popupImpl yields a null result, which is handled the same as false.
        val result = popupImpl?.showAsPopup(animEnter, delay, timeout)
        // Exposure is marked before the completed request is reported.
        if (result == true) markExposed(false)
        if (result == true) {
            // Report an interstitial ad request completed.
            reportRequested()
        } else {
            // Notify the popup material request closed.
            super.onClose()
            // Report an interstitial ad request failed.

            val params = hashMapOf<String, Any>()
            // Failure record uses MtrErCd.SF and is written after onClose has notified the request
            // closed.
            params[StringFog.decrypt("")] = adSlot.slotId
            params[StringFog.decrypt("")] = MtrErCd.SF.errorCode
            params[StringFog.decrypt("")] = placementId ?: ""
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), params)
        }
    }

    override fun showTopOnLS(topOnLS: Boolean) {
        shownTopOnLS = topOnLS
    }

    /**
     * Non-AdMob popups always report. AdMob popups report only after an activity is bound and the
     * state's third activity carries this material's uniqueKey.
     */
    override fun shouldReportImpression(s: ImpressionTracker.State): Boolean {
        if (getMaterialType() != MaterialType.TYPE_ADMOB_POPUP) {
            return true
        }

        if (ImpressionTracker.isDebugValue()) {
            Log.d(ImpressionTracker.getTagValue(), StringFog.decrypt(""))
        }

        // Binding is attempted only while no activity hash is stored, using the state's first
        // activity.
        if (getPriority() == 0) {
            if (ImpressionTracker.isDebugValue()) {
                Log.d(
                    ImpressionTracker.getTagValue(),
                    StringFog.decrypt("") + (s.firstActivity?.javaClass?.simpleName
                        ?: " ") + " " + s.createdCount
                )
            }
            val activity = s.firstActivity
            if (activity != null) {
                // An activity whose intent already has the AdMob marker extra is skipped, and the
                // space extra, 0 when absent, must equal this material's space.
                val isAdmobAds = activity.intent.getStringExtra(StringFog.decrypt("")) != null
                val intentExtra = activity.intent.getIntExtra(StringFog.decrypt(""), 0)
                if (!isAdmobAds && intentExtra == getMaterialSpace()) {
                    // The impression time is recorded when the activity is bound, before the
                    // impression is confirmed.
                    impressionObserver?.run {
                        record.impressionTime = System.currentTimeMillis()
                    }
                    // Tags the intent with uniqueKey so later states can recognise this activity,
                    // and stores its hash, which makes getPriority nonzero.
                    activity.intent.run {
                        putExtra(StringFog.decrypt(""), uniqueKey)
                        activity.intent = this
                        if (ImpressionTracker.isDebugValue()) {
                            Log.d(
                                ImpressionTracker.getTagValue(),
                                StringFog.decrypt("") + activity.javaClass.simpleName + " " + activity.hashCode()
                            )
                        }
                        activityHash = activity.hashCode()
                        logImpressionState()
                    }
                }
            }
        }

        // When a session has started and its intent extra equals uniqueKey, the record is marked
        // exposed and saved to ImpressionStore.
        if (s.sessionStart != 0) {
            if (uniqueKey == s.intentExtra) {
                impressionObserver?.run {
                    record.exposed = true
                    // Update the history.
                    ImpressionStore.getInstance().save(record)
                }
            }
        }

        // All three must hold: an activity is bound, a third activity exists, and its intent extra
        // equals uniqueKey.
        val thirdActivity = s.thirdActivity
        if (getPriority() != 0 && thirdActivity != null && uniqueKey == thirdActivity.intent.getStringExtra(
                StringFog.decrypt("")
            )
        ) {
            if (ImpressionTracker.isDebugValue()) {
                Log.d(ImpressionTracker.getTagValue(), StringFog.decrypt(""))
            }
            return true
        }
        return false
    }

}
