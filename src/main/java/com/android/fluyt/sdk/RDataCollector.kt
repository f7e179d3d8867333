/*
 * Records ad lifecycle events and repeats each one to registered RDataObservable listeners.
 * Trigger page views are sent through the injected IRDPAssist under the R_TRIGGER_PV name. Every
 * other event goes to the RDPHelper singleton when getInstance returns one. After that hand-off, a
 * notify method walks the listener list and gives each listener its own copy of the event map,
 * enriched by putAddtionValues with assist version, process and timing fields and the OS release.
 * Overloads without a map give listeners no caller-supplied entries.
 */
package com.android.fluyt.sdk

import android.os.Build
import com.android.fluyt.api.IRDataCollector
import com.`fun`.pocket.games.StringFog
import com.r_dp.IRDPAssist
import com.r_dp.RDPHelper

/**
 * Built internally with the IRDPAssist used for trigger page views. The listener list is its only
 * mutable state and has no locking, so recording and registration share it from whichever threads
 * call them.
 */
class RDataCollector internal constructor(
    private val mRDPAssist: IRDPAssist
) : IRDataCollector {

    /**
     * Listeners in registration order, which is also notification order. The same instance may be
     * added twice and is then notified twice.
     */
    private val mRDataObservableList = ArrayList<RDataObservable>()

    /**
     * Delegates with an empty map, so the event carries only the ad id and scene id entries.
     */
    override fun recordTriggerPV(adId: Int, sceneId: Int) {
        recordTriggerPV(adId, HashMap<String, Any>(), sceneId)
    }

    override fun recordTriggerPV(adId: Int, map: Map<String, Any?>, sceneId: Int) {
        // Copying lets the two ids be added even when the caller passed a read-only map, and
        // leaves the caller's map unchanged. The ids overwrite any caller entries under the same
        // keys.
        val newMap = HashMap(map)
        newMap[StringFog.decrypt("")] = adId
        newMap[StringFog.decrypt("")] = sceneId
        mRDPAssist.recordForRDP(
            R_TRIGGER_PV,
            newMap
        )
        // Unlike the other events, listeners here are built from the enriched copy, so they see
        // the ad id and scene id keys as well as the caller's entries.
        notifyTriggerPv(adId, newMap)
    }

    /**
     * Each listener gets a fresh copy, so changes one listener makes to its map never reach the
     * next. Added fields are written after the copy and replace caller keys of the same name; for
     * example, a caller entry under the process id key is replaced by Fluyt.sProcessId.
     */
    private fun notifyTriggerPv(adId: Int, map: Map<String, Any?>) {
        for (rDataObservable in mRDataObservableList) {
            if (rDataObservable != null) {
                val addtionValues = HashMap(map)
                putAddtionValues(addtionValues)
                rDataObservable.onTriggerPV(adId, addtionValues)
            }
        }
    }

    /**
     * When RDPHelper has no instance, the event is not reported there, but listeners are still
     * notified, so the notify call must stay outside the null check.
     */
    override fun recordAdFeaturePV(adId: Int) {
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdFeaturePV(adId)
        }
        notifyAdFeaturePv(adId, HashMap())
    }

    override fun recordAdFeaturePV(adId: Int, map: Map<String, Any?>) {
        // RDPHelper receives a copy, while listeners are later built from the caller's original
        // map, so entries RDPHelper might add to its copy never reach listeners.
        val newMap = HashMap(map)
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdFeaturePV(adId, newMap)
        }
        notifyAdFeaturePv(adId, map)
    }

    private fun notifyAdFeaturePv(adId: Int, map: Map<String, Any?>) {
        for (rDataObservable in mRDataObservableList) {
            if (rDataObservable != null) {
                val addtionValues = HashMap(map)
                putAddtionValues(addtionValues)
                rDataObservable.onAdFeaturePV(adId, addtionValues)
            }
        }
    }

    /**
     * Same hand-off as recordAdFeaturePV: RDPHelper if present, then each listener through
     * onAdShouldShow.
     */
    override fun recordAdShouldShow(adId: Int) {
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdShouldShow(adId)
        }
        notifyAdShouldShow(adId, HashMap())
    }

    override fun recordAdShouldShow(adId: Int, map: Map<String, Any?>) {
        val newMap = HashMap(map)
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdShouldShow(adId, newMap)
        }
        notifyAdShouldShow(adId, map)
    }

    private fun notifyAdShouldShow(adId: Int, map: Map<String, Any?>) {
        for (rDataObservable in mRDataObservableList) {
            if (rDataObservable != null) {
                val addtionValues = HashMap(map)
                putAddtionValues(addtionValues)
                rDataObservable.onAdShouldShow(adId, addtionValues)
            }
        }
    }

    /**
     * The unique variants use their own RDPHelper and listener methods; they do not also run the
     * plain should-show path.
     */
    override fun recordAdShouldShowUnique(adId: Int) {
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdShouldShowUnique(adId)
        }
        notifyAdShouldShowUnique(adId, HashMap())
    }

    override fun recordAdShouldShowUnique(adId: Int, map: Map<String, Any?>) {
        val newMap = HashMap(map)
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdShouldShowUnique(adId, newMap)
        }
        notifyAdShouldShowUnique(adId, map)
    }

    private fun notifyAdShouldShowUnique(adId: Int, map: Map<String, Any?>) {
        for (rDataObservable in mRDataObservableList) {
            if (rDataObservable != null) {
                val addtionValues = HashMap(map)
                putAddtionValues(addtionValues)
                rDataObservable.onAdShouldShowUnique(adId, addtionValues)
            }
        }
    }

    override fun recordAdShown(adId: Int) {
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdShown(adId)
        }
        notifyAdShown(adId, HashMap())
    }

    override fun recordAdShown(adId: Int, map: Map<String, Any?>) {
        val newMap = HashMap(map)
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdShown(adId, newMap)
        }
        notifyAdShown(adId, map)
    }

    private fun notifyAdShown(adId: Int, map: Map<String, Any?>) {
        for (rDataObservable in mRDataObservableList) {
            if (rDataObservable != null) {
                val addtionValues = HashMap(map)
                putAddtionValues(addtionValues)
                rDataObservable.onAdShown(adId, addtionValues)
            }
        }
    }

    override fun recordAdShownUnique(adId: Int) {
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdShownUnique(adId)
        }
        notifyAdShownUnique(adId, HashMap())
    }

    override fun recordAdShownUnique(adId: Int, map: Map<String, Any?>) {
        val newMap = HashMap(map)
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdShownUnique(adId, newMap)
        }
        notifyAdShownUnique(adId, map)
    }

    private fun notifyAdShownUnique(adId: Int, map: Map<String, Any?>) {
        for (rDataObservable in mRDataObservableList) {
            if (rDataObservable != null) {
                val addtionValues = HashMap(map)
                putAddtionValues(addtionValues)
                rDataObservable.onAdShownUnique(adId, addtionValues)
            }
        }
    }


    /**
     * Load failures follow the same route, ending in onAdLoadFail for each listener.
     */
    override fun recordAdLoadFail(adId: Int) {
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdLoadFail(adId)
        }
        notifyAdLoadFail(adId, HashMap())
    }

    override fun recordAdLoadFail(adId: Int, map: Map<String, Any?>) {
        val newMap = HashMap(map)
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdLoadFail(adId, newMap)
        }
        notifyAdLoadFail(adId, map)
    }

    private fun notifyAdLoadFail(adId: Int, map: Map<String, Any?>) {
        for (rDataObservable in mRDataObservableList) {
            if (rDataObservable != null) {
                val addtionValues = HashMap(map)
                putAddtionValues(addtionValues)
                rDataObservable.onAdLoadFail(adId, addtionValues)
            }
        }
    }

    override fun recordAdClick(adId: Int) {
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdClick(adId)
        }
        notifyAdClick(adId, HashMap())
    }

    override fun recordAdClick(adId: Int, map: Map<String, Any?>) {
        val newMap = HashMap(map)
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdClick(adId, newMap)
        }
        notifyAdClick(adId, map)
    }

    private fun notifyAdClick(adId: Int, map: Map<String, Any?>) {
        for (rDataObservable in mRDataObservableList) {
            if (rDataObservable != null) {
                val addtionValues = HashMap(map)
                putAddtionValues(addtionValues)
                rDataObservable.onAdClick(adId, addtionValues)
            }
        }
    }

    override fun recordAdClose(adId: Int) {
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdClose(adId)
        }
        notifyAdClose(adId, HashMap())
    }

    override fun recordAdClose(adId: Int, map: Map<String, Any?>) {
        val newMap = HashMap(map)
        val rdpHelper = RDPHelper.getInstance()
        if (rdpHelper != null) {
            rdpHelper.recordAdClose(adId, newMap)
        }
        notifyAdClose(adId, map)
    }

    private fun notifyAdClose(adId: Int, map: Map<String, Any?>) {
        for (rDataObservable in mRDataObservableList) {
            if (rDataObservable != null) {
                val addtionValues = HashMap(map)
                putAddtionValues(addtionValues)
                rDataObservable.onAdClose(adId, addtionValues)
            }
        }
    }

    /**
     * Adds nine shared fields, read fresh on every call so they reflect Fluyt's current state. The
     * assist version falls back to 0 while Fluyt.assist is null, and a missing short process name
     * becomes an empty string. The fixed 713 and the StringFog value are the same on every event.
     */
    private fun putAddtionValues(map: MutableMap<String, Any?>) {
        map[StringFog.decrypt("")] = if (Fluyt.assist != null) Fluyt.assist!!.version else 0
        map[StringFog.decrypt("")] = 713
        map[StringFog.decrypt("")] = StringFog.decrypt("")
        map[StringFog.decrypt("")] = Fluyt.appCreateTime
        map[StringFog.decrypt("")] = Fluyt.startInitializeTime
        map[StringFog.decrypt("")] = Fluyt.sProcessId
        map[StringFog.decrypt("")] = Fluyt.sProcessStartTime
        map[StringFog.decrypt("")] = Fluyt.sProcessShortName ?: ""
        // Build.VERSION.RELEASE is the user-visible Android version string, such as 14.
        map[StringFog.decrypt("")] = Build.VERSION.RELEASE
    }

    /**
     * Has no duplicate check. An observer that registers or unregisters from inside a callback
     * changes the list while a notify loop iterates it, which ArrayList reports with
     * ConcurrentModificationException.
     */
    fun registerRDataObservable(rDataObservable: RDataObservable) {
        mRDataObservableList.add(rDataObservable)
    }

    /**
     * Removes the first matching instance; removing a listener that was never added does nothing.
     */
    fun unregisterRDataObservable(rDataObservable: RDataObservable) {
        mRDataObservableList.remove(rDataObservable)
    }

    /**
     * One callback per event kind. Each receives the ad id separately and a map it owns, holding
     * the caller's entries plus the fields from putAddtionValues.
     */
    interface RDataObservable {
        fun onTriggerPV(adId: Int, map: Map<String, Any?>)

        fun onAdShouldShow(adId: Int, map: Map<String, Any?>)

        fun onAdShown(adId: Int, map: Map<String, Any?>)

        fun onAdClick(adId: Int, map: Map<String, Any?>)

        fun onAdClose(adId: Int, map: Map<String, Any?>)

        fun onAdLoadFail(adId: Int, map: Map<String, Any?>)

        fun onAdFeaturePV(adId: Int, map: Map<String, Any?>)

        fun onAdShouldShowUnique(adId: Int, map: Map<String, Any?>)

        fun onAdShownUnique(adId: Int, map: Map<String, Any?>)
    }

    companion object {

        @JvmField
        val R_TRIGGER_PV = StringFog.decrypt("")
        @JvmField
        val R_FEATURE_PV = StringFog.decrypt("")
        @JvmField
        val R_SHOULD_SHOW = StringFog.decrypt("")
        @JvmField
        val R_SHOULD_SHOW_UNIQUE = StringFog.decrypt("")
        @JvmField
        val R_SHOWN = StringFog.decrypt("")
        @JvmField
        val R_SHOWN_UNIQUE = StringFog.decrypt("")
        @JvmField
        val R_LOAD_FAIL = StringFog.decrypt("")
        @JvmField
        val R_AD_CLICK = StringFog.decrypt("")
        @JvmField
        val R_AD_CLOSE = StringFog.decrypt("")
    }
}
