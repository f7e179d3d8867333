/*
 * Groups started activities into one user session by task id and reports the session through
 * ArmadaManager.sDataCollect once it ends. The first tracked activity opens the session and
 * decides whether it is a root session. Later activities join only if their task is already known,
 * or if a pending class is set, in which case their task is adopted. Callers call trackActivity on
 * start, markPending and clearPending around handoffs, and finishSession on finish.
 */
package com.gardavio.android.armada.sdk

import android.app.Activity
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.TimeUtil
import org.json.JSONArray

/**
 * Observe an user session
 */
class SessionTracker(
    private val rootClassName: String?,
    private val tag: String?
) {

    /**
     * Recorded activities minus finished ones in known tasks; while it is zero the next
     * trackActivity starts the session afresh.
     */
    private var activityCount = 0
    private val taskIds = hashSetOf<Int>()
    private val activityNames = JSONArray()

    private var isRootSession = false

    private var pendingClassName: String? = null

    val sessionId: String = TimeUtil.now().toString()

    fun hasPendingClass(): Boolean {
        return !TextUtils.isEmpty(pendingClassName)
    }

    /**
     * @param activity new started activity
     * @return true if the activity is handled properly
     */
    fun trackActivity(activity: Activity): Boolean {
        val taskId = activity.taskId
        val className = activity.javaClass.name
        when {
            activityCount == 0 -> {
                // Only the first activity decides this; later activities never change it.
                isRootSession = rootClassName == className
                taskIds.add(taskId)
                recordActivity(className)
                return true
            }
            taskIds.contains(taskId) -> {
                recordActivity(className)
                return true
            }
            // For example, with a pending class set, an activity in a new task is accepted and
            // that task becomes known.
            !TextUtils.isEmpty(pendingClassName) -> {
                taskIds.add(taskId)
                recordActivity(className)
                return true
            }
        }
        return false
    }

    private fun recordActivity(className: String) {
        // The name list keeps every recorded activity, repeats included, and is never trimmed.
        activityCount++
        activityNames.put(className)
    }

    /**
     * Only activities in known tasks can set this, and a later call overwrites the earlier name.
     */
    fun markPending(activity: Activity) {
        if (taskIds.contains(activity.taskId)) {
            pendingClassName = activity.javaClass.name
        }
    }

    fun clearPending(activity: Activity) {
        if (taskIds.contains(activity.taskId)
            && activity.javaClass.name == pendingClassName
        ) {
            pendingClassName = null
        }
    }

    /**
     * @return true session is finished
     */
    fun finishSession(activity: Activity): Boolean {
        // With a count of 1, finishing an activity in a known task gives 0, so the session is
        // reported and true is returned.
        if (taskIds.contains(activity.taskId)) {
            activityCount--
        }
        if (activityCount <= 0) {
            // Without a collector nothing is reported, but the session still counts as finished.
            if (ArmadaManager.sDataCollect != null) {
                val params = hashMapOf<String, Any>(
                    StringFog.decrypt("") to isRootSession
                )
                if (tag != null) {
                    params[StringFog.decrypt("")] = tag
                }
                params[StringFog.decrypt("")] = activityNames.toString()
                params[StringFog.decrypt("")] = sessionId

                ArmadaManager.sDataCollect?.recordData(
                    StringFog.decrypt(""),
                    params
                )

                ArmadaManager.sDataCollect?.recordInternalData(
                    StringFog.decrypt(""),
                    params
                )
            }
            return true
        }
        return false
    }

}
