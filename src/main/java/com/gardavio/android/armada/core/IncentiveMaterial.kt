/*
 * A rewarded material that passes its impl's dismiss and reward events to an app listener on the
 * main thread, and that checks the host state before showing. The constructor requires the impl to
 * be an IncentiveMaterialImpl and registers itself as its listener. show() reports availability,
 * then either hands off to the impl or, when a check fails, dismisses and closes itself and
 * records why. A successful show marks the material exposed and reports the request; a failed show
 * records an error code.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.impl.IIncentiveMaterialImplListener
import com.gardavio.android.armada.impl.IncentiveMaterialImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.PageTracker
import com.gardavio.android.armada.utility.DeviceUtil

class IncentiveMaterial(adSlot: AdConfig2,
                        impl: MaterialImpl,
                        expireTime: Long,
                        sequence: Int)
    : BaseMaterial(adSlot, impl, expireTime, sequence), IIncentiveMaterial, IIncentiveMaterialImplListener {

    private var listener: IIncentiveMaterialListener? = null
    /**
     * Throws ClassCastException during construction if impl is any other MaterialImpl.
     */
    private val incentiveImpl: IncentiveMaterialImpl = impl as IncentiveMaterialImpl

    init {
        incentiveImpl.setIncentiveMaterialImplListener(this)
    }

    /**
     * Posting to the main looper runs the listener on the UI thread whatever thread calls this.
     * The listener is read when the post runs, so after destroy() clears it the post does nothing.
     */
    override fun onDismiss() {
        Handler(Looper.getMainLooper()).post {
            listener?.onDismissed()
        }
    }

    override fun onRewarded(amount: Float, type: String) {
        Handler(Looper.getMainLooper()).post {
            listener?.onRewarded(amount, type)
        }
    }

    override fun setIncentiveMaterialListener(incentiveListener: IIncentiveMaterialListener) {
        this.listener = incentiveListener
    }

    /**
     * hostContext goes only to the impl; the screen and lock checks use
     * ArmadaManager.sHostContext, which is a separate value.
     */
    override fun show(hostContext: Context): Boolean {
        var resultEc = MtrErCd.SF
        var success: Boolean

        val context = ArmadaManager.sHostContext
        // Availability is reported before any check, so it is sent even when the show fails.
        this.reportAvailable()

        if (ArmadaManager.instance.allowPopupMaterial(getMaterialType()) && context != null) {
            val screenOn = DeviceUtil.isScreenOn(context)
            // Only a keyguard that is both locked and secure blocks the show; a locked keyguard
            // that is not secure lets it through.
            val lockScreenOn = DeviceUtil.isKeyguardLocked(context) && DeviceUtil.isKeyguardSecure(context)
            if (PageTracker.instance.isActive() && screenOn && !lockScreenOn) {
                success = incentiveImpl.show(hostContext)
            } else {
                this.onDismiss()
                this.onClose()
                success = false

                // This record carries the slot id, the placement id when one is set, the reason,
                // the page label and the listener status. Only this branch adds session info.
                val dataMap = HashMap<String, Any>()
                dataMap[StringFog.decrypt("")] = adSlot.getSlotId()
                placementId?.let { dataMap[StringFog.decrypt("")] = it }

                when {
                    // The cases are tried in order, so a screen that is off wins over a secure
                    // lock (screen off plus secure lock gives SO). The else case means the page
                    // tracker is not active, which gives OS.
                    !screenOn -> {
                        resultEc = MtrErCd.SO
                        dataMap[StringFog.decrypt("")] = StringFog.decrypt("")
                    }
                    lockScreenOn -> {
                        resultEc = MtrErCd.DL
                        dataMap[StringFog.decrypt("")] = StringFog.decrypt("")
                    }
                    else -> {
                        resultEc = MtrErCd.OS
                        dataMap[StringFog.decrypt("")] = StringFog.decrypt("")
                    }
                }
                dataMap[StringFog.decrypt("")] = PageTracker.instance.label
                dataMap[StringFog.decrypt("")] = PageTracker.instance.getListenerStatus()
                PageTracker.instance.putSessionInfo(dataMap)
                ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), dataMap)
            }
        } else {
            this.onDismiss()
            this.onClose()
            success = false

            val dataMap = HashMap<String, Any>()
            dataMap[StringFog.decrypt("")] = adSlot.getSlotId()
            placementId?.let { dataMap[StringFog.decrypt("")] = it }
            dataMap[StringFog.decrypt("")] = StringFog.decrypt("")
            dataMap[StringFog.decrypt("")] = PageTracker.instance.label
            dataMap[StringFog.decrypt("")] = PageTracker.instance.getListenerStatus()
            ArmadaManager.sDataCollect?.recordInternalData(StringFog.decrypt(""), dataMap)

            // SEQ covers both a material type that may not pop up and a missing sHostContext.
            resultEc = MtrErCd.SEQ
        }

        if (success) {
            markExposed(false)
            this.reportRequested()
        } else {
            val dataMap = HashMap<String, Any>()

            dataMap[StringFog.decrypt("")] = adSlot.getSlotId()
            dataMap[StringFog.decrypt("")] = resultEc.getErrorCode()
            // When there is no placement id, an empty string is recorded.
            dataMap[StringFog.decrypt("")] = placementId?:""

            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), dataMap)
        }

        return success
    }

    /**
     * Clearing the listener after the base cleanup means callbacks already posted find null.
     */
    override fun destroy() {
        super.destroy()
        listener = null
    }
}
