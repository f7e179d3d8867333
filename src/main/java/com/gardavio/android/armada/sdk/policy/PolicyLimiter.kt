/*
 * Enforces per-placement display limits by counting recent events, which are kept in memory and
 * mirrored in a content provider. Construction installs the stored policy set, or two built-in
 * defaults when the stored JSON is missing or rejected, and may start a policy fetch. The
 * per-event history is loaded lazily from the provider on first use. After that, recordEvent and
 * removeEvents keep it ascending by time and post their provider writes to one background handler
 * thread. checkPolicy and checkPolicyWithLogs look up a PolicyData by path, count matching history
 * rows for each limit, and return false at the first limit reached.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ArmadaLog
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class PolicyLimiter(
    val context: Context,
    val materialSettings: IMaterialSettings
) {

    /**
     * Policies keyed by placement path; init fills it once at construction and setPolicies
     * replaces its whole contents.
     */
    val policies: MutableMap<String, PolicyData> = mutableMapOf()
    /**
     * Loaded on first access to eventHistory, which runs one provider query per PolicyEvent on
     * whichever thread asks first, inside the instance lock when reached from the counting
     * methods.
     */
    private val eventHistoryLazy = lazy {
        EventHistoryLoader().loadHistory()
    }
    private val eventHistory by eventHistoryLazy
    /**
     * Created only when removeEvents or recordEvent first posts work; from then on one thread
     * carries out every provider write in post order.
     */
    private val handlerLazy = lazy {
        HandlerFactory.createHandler()
    }
    private val handler by handlerLazy

    private inner class EventHistoryLoader {
        /**
         * Builds one list per PolicyEvent from the provider's rows newer than one day. The list is
         * put in the map before the query, so a failed or null query still leaves an empty list,
         * and exceptions are caught per event so the other events still load.
         */
        fun loadHistory(): HashMap<PolicyEvent, LinkedList<PolicyRow>> {
            val history = HashMap<PolicyEvent, LinkedList<PolicyRow>>()

            PolicyEvent.values().forEach { event ->
                val linkedList = LinkedList<PolicyRow>()
                history[event] = linkedList

                try {
                    val columns = arrayOf(
                        StringFog.decrypt(""),
                        StringFog.decrypt(""),
                        StringFog.decrypt(""),
                        StringFog.decrypt(""),
                        StringFog.decrypt("")
                    )
                    val dayBefore = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
                    val selection = StringFog.decrypt("") + dayBefore
                    val order = StringFog.decrypt("")

                    // Columns are read back by index 0 to 4 into path, table, count, value and
                    // time, so the order of the columns array must match those indexes.
                    val cursor = context.contentResolver.query(event.getUri(context), columns, selection, null, order)
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                linkedList.add(
                                    PolicyRow(
                                        path = cursor.getString(0),
                                        table = cursor.getString(1),
                                        count = cursor.getInt(2),
                                        value = cursor.getString(3),
                                        time = cursor.getLong(4)
                                    )
                                )
                            } while (cursor.moveToNext())
                        }
                        cursor.close()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return history
        }
    }

    /**
     * Runs at construction. The stored policy JSON is used only if it is non-empty and accepted by
     * PolicyFetcher.isResponseOk; otherwise two defaults are installed and the fallback is
     * reported to the data collector when one is set.
     */
    init {
        val policyJson = materialSettings.getPolicy()
        if (policyJson == null || TextUtils.isEmpty(policyJson) || !PolicyFetcher.isResponseOk(policyJson)) {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMapOf<String, Any>(StringFog.decrypt("") to StringFog.decrypt("")))

            // 默认配置
            policies[StringFog.decrypt("")] = PolicyData().apply {
                // Default fast-click limit: timestamp 1 and count 2 make checks refuse once two
                // FastClick rows for this path fall within the last day.
                timestamp = 1
                count = 2
                // One request window: at most 25 Request rows in 1800 seconds, since
                // checkPolicyWithLogs multiplies the timestamp by 1000 to get 1,800,000 ms.
                entries.add(PolicyData.PolicyEntry().apply {
                    timestamp = 1800
                    weight = 25
                })
                // 15 seconds must pass after the last Request for the same material; level 40 and
                // version 20 cap daily impressions and clicks.
                expireTime = 15
                level = 40
                version = 20
            }

            // Second default caps only daily impressions, at 60; its other fields are left as
            // PolicyData constructs them.
            policies[StringFog.decrypt("")] = PolicyData().apply {
                level = 60
            }
        } else {
            ArmadaManager.sDataCollect?.recordData(StringFog.decrypt(""), hashMapOf<String, Any>(StringFog.decrypt("") to policyJson))
            policies.putAll(PolicyFetcher.parsePolicies(policyJson))
        }
        // A fetch starts only when the utility reports a token; if no utility is set, the ?. call
        // yields null and no fetch happens.
        if (ArmadaManager.sUtility?.getToken() != null) {
            PolicyFetcher.fetchPolicy(context, materialSettings)
        }
    }

    /**
     * Swaps the whole policy set under the instance lock, the same lock that guards the event
     * history.
     */
    fun setPolicies(policies: Map<String, PolicyData>) {
        synchronized(this) {
            this.policies.clear()
            this.policies.putAll(policies)
        }
    }

    /**
     * Returns the policy's timestamp field, or 0 when no policy exists for the path.
     */
    fun getWindowLimit(path: String): Long {
        return policies[path]?.timestamp ?: 0L
    }

    /**
     * Lighter check that applies only the fast-click, impression and click daily caps, in that
     * order; a path with no policy is always allowed. The policy settings and each count consulted
     * are written into data for the caller.
     */
    fun checkPolicy(path: String, type: Int, table: String, materialId: String, data: HashMap<String, Any>): Boolean {
        val policy = policies[path]
        if (policy == null) {
            data[StringFog.decrypt("")] = false
            return true
        }

        data[StringFog.decrypt("")] = true
        data[StringFog.decrypt("")] = policy.level
        data[StringFog.decrypt("")] = policy.version
        data[StringFog.decrypt("")] = policy.count
        data[StringFog.decrypt("")] = policy.timestamp
        data[StringFog.decrypt("")] = policy.expireTime
        data[StringFog.decrypt("")] = policy.entries.toString()

        // Both fields must be positive for the fast-click cap to apply; a zero in either one
        // disables it.
        if (policy.timestamp > 0 && policy.count > 0) {
            val fastClickCount = countEvents(PolicyEvent.FastClick, path, TimeUnit.DAYS.toMillis(1))
            data[StringFog.decrypt("")] = fastClickCount
            if (fastClickCount >= policy.count) {
                data[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        if (policy.level > 0) {
            val impCount = countEvents(PolicyEvent.Impression, path, TimeUnit.DAYS.toMillis(1))
            data[StringFog.decrypt("")] = impCount
            if (impCount >= policy.level) {
                data[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        if (policy.version > 0) {
            val clickCount = countEvents(PolicyEvent.Click, path, TimeUnit.DAYS.toMillis(1))
            data[StringFog.decrypt("")] = clickCount
            if (clickCount >= policy.version) {
                data[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        return true
    }

    /**
     * Full check, in this order: fast clicks per day, each request window, minimum gap since this
     * material's last Request, impressions per day, clicks per day. The first limit reached
     * returns false, so counts for later checks are not written into data.
     */
    fun checkPolicyWithLogs(path: String, type: Int, table: String, materialId: String, data: HashMap<String, Any>): Boolean {
        val policy = policies[path]
        if (policy == null) {
            data[StringFog.decrypt("")] = false
            return true
        }

        data[StringFog.decrypt("")] = true
        data[StringFog.decrypt("")] = policy.level
        data[StringFog.decrypt("")] = policy.version
        data[StringFog.decrypt("")] = policy.count
        data[StringFog.decrypt("")] = policy.timestamp
        data[StringFog.decrypt("")] = policy.expireTime
        data[StringFog.decrypt("")] = policy.entries.toString()

        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.debug(StringFog.decrypt("") + path + StringFog.decrypt(""))
        }

        if (policy.timestamp > 0 && policy.count > 0) {
            val fastClicks = countEvents(PolicyEvent.FastClick, path, TimeUnit.DAYS.toMillis(1))
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.debug(path + StringFog.decrypt("") + fastClicks + StringFog.decrypt(""))
            }
            data[StringFog.decrypt("")] = fastClicks
            if (fastClicks >= policy.count) {
                data[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        // Every entry with positive timestamp and weight is a sliding window timestamp seconds
        // long that allows fewer than weight Request rows; e.g. weight 25 with 25 requests in the
        // last 1800 s refuses.
        if (policy.entries.isNotEmpty()) {
            for (entry in policy.entries) {
                if (entry.timestamp > 0 && entry.weight > 0) {
                    val windowCount = countEvents(PolicyEvent.Request, path, entry.timestamp * 1000)
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.instance.debug(path + StringFog.decrypt("") + windowCount + StringFog.decrypt("") + entry.timestamp)
                    }
                    data[StringFog.decrypt("")] = windowCount
                    if (windowCount >= entry.weight) {
                        data[StringFog.decrypt("")] = StringFog.decrypt("")
                        return false
                    }
                }
            }
        }

        if (policy.expireTime > 0) {
            // Matches type, table and materialId against the row's count, table and value, which
            // are the fields recordEvent fills from id, table and path.
            val lastShownTime = lastEventTime(PolicyEvent.Request, type, table, materialId)
            // Milliseconds since that Request. When none exists, lastShownTime is 0 and the
            // difference is the whole current time; the lastShownTime > 0 test below keeps that
            // case from blocking.
            val elapsedSeconds = System.currentTimeMillis() - lastShownTime
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.debug(path + " " + materialId + StringFog.decrypt("") + elapsedSeconds + StringFog.decrypt(""))
            }
            data[StringFog.decrypt("")] = elapsedSeconds
            // expireTime is in seconds: with 15, a Request 9,000 ms ago gives 9000 < 15000 and
            // refuses.
            if (lastShownTime > 0 && elapsedSeconds < policy.expireTime * 1000) {
                data[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        if (policy.level > 0) {
            val impCount = countEvents(PolicyEvent.Impression, path, TimeUnit.DAYS.toMillis(1))
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.debug(path + StringFog.decrypt("") + impCount + StringFog.decrypt(""))
            }
            data[StringFog.decrypt("")] = impCount
            if (impCount >= policy.level) {
                data[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        if (policy.version > 0) {
            val clickCount = countEvents(PolicyEvent.Click, path, TimeUnit.DAYS.toMillis(1))
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.debug(path + StringFog.decrypt("") + clickCount + StringFog.decrypt(""))
            }
            data[StringFog.decrypt("")] = clickCount
            if (clickCount >= policy.version) {
                data[StringFog.decrypt("")] = StringFog.decrypt("")
                return false
            }
        }

        return true
    }

    /**
     * Counts rows for path newer than now minus dayRange by walking back from the newest end. The
     * break at the first row at or before the cutoff is correct only because each list is kept
     * ascending by time.
     */
    fun countEvents(event: PolicyEvent, path: String, dayRange: Long): Int {
        var count = 0
        synchronized(this) {
            val cutoffTime = System.currentTimeMillis() - dayRange
            eventHistory[event]?.let { events ->
                val iterator = events.descendingIterator()
                while (iterator.hasNext()) {
                    val row = iterator.next()
                    if (row.time > cutoffTime && row.path == path) {
                        count++
                    } else if (row.time <= cutoffTime) {
                        break
                    }
                }
            }
        }
        return count
    }

    /**
     * Same backward walk as countEvents, but matches a material by count, table and value instead
     * of by policy path.
     */
    fun countMatchingEvents(event: PolicyEvent, id: Int, table: String, path: String, dayRange: Long): Int {
        var count = 0
        synchronized(this) {
            val cutoffTime = System.currentTimeMillis() - dayRange
            eventHistory[event]?.let { events ->
                val iterator = events.descendingIterator()
                while (iterator.hasNext()) {
                    val row = iterator.next()
                    if (row.time > cutoffTime && row.count == id && row.table == table && row.value == path) {
                        count++
                    } else if (row.time <= cutoffTime) {
                        break
                    }
                }
            }
        }
        return count
    }

    /**
     * Returns the time of the newest row matching the material, with no age limit, or 0 when the
     * event has no match.
     */
    fun lastEventTime(event: PolicyEvent, id: Int, table: String, path: String): Long {
        synchronized(this) {
            eventHistory[event]?.let { events ->
                val iterator = events.descendingIterator()
                while (iterator.hasNext()) {
                    val row = iterator.next()
                    if (row.count == id && row.table == table && row.value == path) {
                        return row.time
                    }
                }
            }
        }
        return 0L
    }

    /**
     * Drops matching rows from memory at once and posts the matching provider delete, whose
     * arguments go in id, table, path order.
     */
    fun removeEvents(event: PolicyEvent, id: Int, table: String, path: String) {
        synchronized(this) {
            eventHistory[event]?.let { events ->
                val removeList = mutableListOf<PolicyRow>()
                // Matches are collected first and removed afterwards, since removing inside a for
                // loop over the LinkedList would throw ConcurrentModificationException.
                for (row in events) {
                    if (row.count == id && row.table == table && row.value == path) {
                        removeList.add(row)
                    }
                }
                events.removeAll(removeList)
            }
        }

        handler.post {
            val whereClause = StringFog.decrypt("")
            val whereArgs = arrayOf(id.toString(), table, path)
            context.contentResolver.delete(event.getUri(context), whereClause, whereArgs)
        }
    }

    /**
     * Positional arguments land as PolicyRow path = policy, count = id, value = path, so counting
     * by policy uses path and matching by material uses count, table and value.
     */
    fun recordEvent(event: PolicyEvent, policy: String, table: String, id: Int, path: String) {
        val row = PolicyRow(policy, table, id, path, System.currentTimeMillis())

        // Memory is updated first, under the lock, so counts see the event at once, before the
        // posted provider insert runs.
        synchronized(this) {
            val events = eventHistory[event]
            removeExpired(events)
            insertSorted(events, row)
        }

        // Runs on the handler thread: inserts the row, then deletes provider rows older than one
        // day so the store stays close to the window loadHistory reads.
        handler.post {
            context.contentResolver.insert(event.getUri(context), row.toContentValues())

            val dayBefore = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
            val whereClause = StringFog.decrypt("") + dayBefore
            context.contentResolver.delete(event.getUri(context), whereClause, null)
        }
    }

    /**
     * Counts the leading rows older than one day, then removes that many from the head; e.g. times
     * [old, old, recent] give count 2 and two remove() calls. The scan stops at the first recent
     * row, which relies on ascending order.
     */
    private fun removeExpired(events: LinkedList<PolicyRow>?) {
        if (events != null) {
            val dayBefore = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)

            var count = 0
            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val row = iterator.next()
                if (row.time < dayBefore) {
                    count++
                } else {
                    break
                }
            }

            for (i in 1..count) {
                events.remove()
            }
        }
    }

    // Keeps each event list ordered by time.
    private fun insertSorted(events: LinkedList<PolicyRow>?, row: PolicyRow) {
        // Appends when the row is not older than the tail and prepends when it is not newer than
        // the head, so a time equal to the head's goes first. Otherwise it scans back for the last
        // row at or before it; e.g. times [10, 20, 30] with 25: index 1 holds 20, so the row goes
        // at index 2, giving [10, 20, 25, 30].
        if (events != null) {
            val time = row.time
            if (events.isEmpty()) {
                events.add(row)
            } else {
                if (events.last.time <= time) {
                    events.add(row)
                } else if (events.first.time < time) {
                    for (i in events.size - 1 downTo 0) {
                        if (events[i].time <= time) {
                            events.add(i + 1, row)
                            break
                        }
                    }
                } else {
                    events.addFirst(row)
                }
            }
        }
    }
}
