/*
 * Wraps the Tracer analytics library in a lazily created singleton. init configures Tracer with a
 * callback that copies each reported event's detail map, builds a log line in debug builds, and
 * forwards the event to the wwkk.dp() recorder, taking session IDs from wwkk.tracer() and
 * timestamps from DPRecorder. It also forwards app foreground and background changes from
 * wwkk.tracer() to Tracer's trace manager. The notification and popup click methods do nothing
 * until init has finished.
 */
package com.dorvitec.business.func.autobots

import android.app.Activity
import android.app.Application
import com.biggroup.tracker.tracer.AutoTrack
import com.biggroup.tracker.tracer.ITraceConfig
import com.biggroup.tracker.tracer.Tracer
import com.biggroup.tracker.tracer.analyze.TracerManager
import com.cloud.us.core.DPRecorder
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.apptracer.AppStateChangedListener
import java.lang.ref.WeakReference
import java.util.HashMap

class AutobotsManager private constructor() {

    companion object {
        /**
         * Volatile so that a thread reading mInstance outside the lock sees a fully constructed
         * instance.
         */
        @Volatile
        private var mInstance: AutobotsManager? = null
        /**
         * Double-checked locking: the lock is taken only while mInstance is still null. The return
         * type is nullable, but after this method runs the field is always set.
         */
        fun getInstance(): AutobotsManager? {
            if (mInstance == null) {
                synchronized(AutobotsManager::class.java) {
                    if (mInstance == null) {
                        mInstance = AutobotsManager()
                    }
                }
            }
            return mInstance
        }
    }

    /**
     * Set only as the last step of init. It gates the three click-forwarding methods.
     */
    private var isInitialized = false

    fun init(application: Application) {
        Tracer.init(application, wwkk.isDebug(), object : ITraceConfig {
            override fun onRecord(name: String, type: String, detail: MutableMap<String, String>) {
                // copy of the detail handed to the recorder
                val detailMap = HashMap<String, String>()
                // The recorder gets this independent copy, not the map Tracer passed in.
                for ((key, value) in detail) {
                    detailMap[key] = value
                }
                if (wwkk.isDebug()) {
                    // Chooses the event label: a fixed constant for one type, otherwise the
                    // detail's own entry, falling back to the type itself when that entry is
                    // missing.
                    val trackEvt = if (type == StringFog.decrypt("")) StringFog.decrypt("") else detail[StringFog.decrypt("")] ?: type
                    val sb = StringBuilder()
                    val simpleName = detail[StringFog.decrypt("")] ?: StringFog.decrypt("")
                    // With no separator present, the index is the full length. For example, an
                    // 8-character name without the separator gives stringIndex 8, so purePageName
                    // is the whole name.
                    val stringIndex = if (simpleName.contains(StringFog.decrypt(""))) simpleName.indexOf(StringFog.decrypt("")) else simpleName.length
                    // keep only the part before the separator
                    val purePageName = simpleName.substring(0, stringIndex)
                    // Which detail key supplies the page depends on the event type.
                    val page = detail[if (type == StringFog.decrypt("")) StringFog.decrypt("") else StringFog.decrypt("")]

                    sb.append(String.format(StringFog.decrypt(""), detail[StringFog.decrypt("")]))
                    sb.append(String.format(StringFog.decrypt(""), page))

                    if (type == StringFog.decrypt("")) {
                        sb.append(String.format(StringFog.decrypt(""), type))
                        sb.append(String.format(StringFog.decrypt(""), trackEvt))
                    } else {
                        sb.append(String.format(StringFog.decrypt(""), type))
                        sb.append(String.format(StringFog.decrypt(""), trackEvt))
                    }

                    sb.append(String.format(StringFog.decrypt(""), purePageName))

                    // The label's prefix decides which detail field goes on the first line.
                    if (trackEvt.startsWith(StringFog.decrypt(""))) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(detail[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    } else {
                        sb.append(StringFog.decrypt(""))
                        sb.append(detail[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    }

                    // At most one of these extra fields is added, checked in this order: type
                    // first, then the exact label, then type again.
                    if (type == StringFog.decrypt("")) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(detail[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    } else if (trackEvt == StringFog.decrypt("")) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(detail[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    } else if (type == StringFog.decrypt("")) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(detail[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    }

                    sb.append("\n")

                    // Labels with the matching prefix get three more fields on the second line,
                    // and a fourth if the label also contains a marker. That fourth value is
                    // appended without a fallback, so a missing key prints as null.
                    if (trackEvt.startsWith(StringFog.decrypt(""))) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(detail[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                        sb.append(StringFog.decrypt(""))
                        sb.append(detail[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                        sb.append(StringFog.decrypt(""))
                        sb.append(detail[StringFog.decrypt("")] ?: StringFog.decrypt(""))

                        if (trackEvt.contains(StringFog.decrypt(""))) {
                            sb.append(StringFog.decrypt(""))
                            sb.append(detail[StringFog.decrypt("")])
                        }
                    } else if (type == StringFog.decrypt("")) {
                        sb.append(StringFog.decrypt(""))
                        sb.append(detail[StringFog.decrypt("")] ?: StringFog.decrypt(""))
                    }
                    wwkk.logw(StringFog.decrypt(""), sb.toString())
                }
                // Runs in every build, after any debug logging, so the log never delays the
                // decision to record.
                wwkk.dp().recordByType(
                    name,
                    type,
                    detailMap
                )
            }

            override fun getSessionID(): String {
                return wwkk.tracer().getAppSessionId()
            }

            override fun getTimeStamp(): Long {
                return DPRecorder.getReasonableTime()
            }
        })
        // The trace manager is read once here. If it is null, the listener calls below do nothing.
        val tracer = Tracer.getInstance()
        val traceManager = tracer.getTraceManager()

        // Lets Tracer follow foreground and background changes through the app's own state
        // tracker.
        wwkk.tracer().addAppStateChangedListener(object : AppStateChangedListener {
            override fun onAppEnterForeground(
                clsName: String,
                ref: WeakReference<Activity?>
            ) {
                traceManager?.onAppFront(ref)
            }

            override fun onAppEnterBackground(
                clsName: String,
                ref: WeakReference<Activity?>
            ) {
                traceManager?.onAppBackground(ref)
            }
        })
        // 60 * 2000 is 120000 ms, so the background time limit is two minutes.
        Tracer.getInstance().appBackgroudTimeLimitInMillis = (60 * 2000).toLong()
        isInitialized = true
    }

    /**
     * Calls made before init is complete are dropped, not queued.
     */
    fun onPushNotificationClick(pushInfo: String) {
        if (isInitialized){
            AutoTrack.onPushNotificationClick(pushInfo)
        }
    }

    fun onNormalNotificationClick(notificationId: String?, tid: String?, isLocal: Boolean) {
        if (isInitialized){
            AutoTrack.onNormalNotificationClick(notificationId, tid, isLocal)
        }
    }

    fun onOuterPopupClick(popupId: String?, tid: String?) {
        if (isInitialized){
            AutoTrack.onOuterPopupClick(popupId, tid)
        }
    }

    /**
     * Unlike the click methods, this does not check isInitialized before calling Tracer.
     */
    fun setDebugViewEnable(enable:Boolean) {
        Tracer.getInstance().setShowDebugView(enable)
    }
}
