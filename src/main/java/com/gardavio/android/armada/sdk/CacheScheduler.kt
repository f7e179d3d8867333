/*
 * Schedules auto-cache runs for each ad source, keyed by sid, inside an optional window taken from
 * its CacheSchedule. updateConfig stores the schedule and calls scheduleAutoCache, which either
 * starts caching at once through prepareCache or sets an alarm for the window start, plus an
 * expire alarm at the window end. prepareCache runs autoCache, which may call
 * ArmadaManager.triggerAutoCache and then re-arms the same cache broadcast. All state lives in one
 * lazily created instance with unlocked HashMaps, and every alarm goes through AlarmScheduler's
 * background tasks.
 */
package com.gardavio.android.armada.sdk

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.TimeUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlin.math.max

/**
 * SourceLogTag(sid) builds an AdConfig2 from the sid and is the tag for every log call here.
 */
internal typealias SourceLogTag = AdConfig2

class CacheScheduler private constructor() {

    /**
     * An entry here means caching is active for the sid; autoCache and cancelCache return early
     * without one.
     */
    private val cacheIntents = HashMap<Int, PendingIntent>()
    private val alarmIntents = HashMap<Int, PendingIntent>()
    private val expireIntents = HashMap<Int, PendingIntent>()

    private var receiver: AutoCacheReceiver? = null
    private var alarmScheduler: AlarmScheduler? = null

    /**
     * Triggers since the last reset; reset to 0 on a positive maxCacheTime or after maxRetries
     * triggers.
     */
    private val retryCounts = HashMap<Int, Int>()
    /**
     * A sid has auto cache enabled only while it has an entry here.
     */
    private val configs = HashMap<Int, CacheSchedule>()
    /**
     * Counts triggers per sid so autoCache can stop at config.limit.
     */
    private val throttle = AutoCacheCounter()

    /**
     * Without this call, cancelAlarm and setAlarm create a default AlarmScheduler on first use.
     */
    fun setAlarmScheduler(scheduler: AlarmScheduler) {
        this.alarmScheduler = scheduler
    }

    fun updateConfig(context: Context, sid: Int, config: CacheSchedule, enabled: Boolean) {
        // Auto cache stays on only if both config.autoCache and enabled are true; otherwise a
        // configured sid loses its config and its cache broadcast.
        if (config.autoCache && enabled) {
            val time = TimeUtil.currentTimeMillis()
            val newCacheWindow = config.getCacheWindow(time)
            val oldConfig = configs[sid]
            configs[sid] = config
            // Reschedule only if the cache window has changed
            if (oldConfig != null) {
                val oldCacheWindow = oldConfig.getCacheWindow(time)
                // Windows match when both are null or both ends are equal; [9:00, 17:00] against
                // [9:00, 18:00] counts as changed.
                val equalCacheWindow = run {
                    if (newCacheWindow == null && oldCacheWindow == null) {
                        return@run true
                    }
                    if (newCacheWindow != null && oldCacheWindow != null) {
                        return@run newCacheWindow[0] == oldCacheWindow[0] && newCacheWindow[1] == oldCacheWindow[1]
                    }
                    return@run false
                }
                if (oldConfig.limit == config.limit && ArmadaManager.sDebugMode) {
                    ArmadaLog.warn(SourceLogTag(sid), StringFog.decrypt("") + oldConfig.limit + StringFog.decrypt("") + config.limit)
                }
                // With an unchanged window the pending alarms stay, and autoCache reads the
                // already stored new config on its next run.
                if (!equalCacheWindow) {
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.warn(SourceLogTag(sid), StringFog.decrypt(""))
                    }
                    scheduleAutoCache(context, sid, newCacheWindow)
                }
            } else {
                scheduleAutoCache(context, sid, newCacheWindow)
            }
        } else if (configs.containsKey(sid)) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.warn(SourceLogTag(sid), StringFog.decrypt(""))
            }
            configs.remove(sid)
            cancelCache(ArmadaManager.sHostContext, sid)
        }
    }

    fun getConfig(sid: Int): CacheSchedule? {
        return configs[sid]
    }

    private fun formatTime(time: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        val format = SimpleDateFormat(StringFog.decrypt(""), Locale.ENGLISH)
        return format.format(cal.time)
    }

    /**
     * cacheWindow is [start, end] in epoch milliseconds. Null starts caching now with no expire
     * alarm; a past start caches now and sets an expire alarm at end; a future start sets an alarm
     * at start whose broadcast carries end. At 10:00, [9:00, 17:00] caches now, while [12:00,
     * 17:00] waits for 12:00.
     */
    private fun scheduleAutoCache(context: Context, sid: Int, cacheWindow: LongArray?) {
        if (receiver == null) {
            receiver = AutoCacheReceiver()
            val filter = IntentFilter()
            filter.addAction(StringFog.decrypt(""))
            filter.addAction(StringFog.decrypt(""))
            filter.addAction(StringFog.decrypt(""))
            // Registered once on the application context, so one receiver serves every sid.
            context.applicationContext.registerReceiver(receiver, filter)
        }
        // Old start and expire alarms are cancelled and dropped first, so a changed window leaves
        // no stale alarm.
        if (alarmIntents.containsKey(sid)) {
            cancelAlarm(alarmIntents.remove(sid))
        }
        if (expireIntents.containsKey(sid)) {
            cancelAlarm(expireIntents.remove(sid))
        }
        if (cacheWindow == null) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.warn(SourceLogTag(sid), StringFog.decrypt(""))
            }
            prepareCache(context, sid)
        } else if (cacheWindow[0] <= TimeUtil.currentTimeMillis()) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.warn(SourceLogTag(sid), StringFog.decrypt(""))
            }
            prepareCache(context, sid)
            scheduleCacheAt(context, sid, cacheWindow[1])
        } else {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.warn(SourceLogTag(sid), StringFog.decrypt("") + formatTime(cacheWindow[0]))
            }
            val intent = createCacheIntent(context, sid, cacheWindow[1])
            setAlarm(cacheWindow[0], intent)
        }
    }

    private fun scheduleCacheAt(context: Context, sid: Int, expire: Long) {
        if (expireIntents.containsKey(sid)) {
            cancelAlarm(expireIntents.remove(sid))
        }
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.warn(SourceLogTag(sid), StringFog.decrypt("") + formatTime(expire))
        }
        val intent = createExpireIntent(context, sid, expire)
        setAlarm(expire, intent)
    }

    private fun createCacheIntent(context: Context, sid: Int, expire: Long): PendingIntent {
        val intent = Intent()
        intent.action = StringFog.decrypt("")
        intent.putExtra(StringFog.decrypt(""), expire)
        intent.putExtra(StringFog.decrypt(""), sid)
        intent.setPackage(context.packageName)
        // The request code depends on the sid, and FLAG_UPDATE_CURRENT makes a repeat call for the
        // same sid reuse the matching PendingIntent with new extras rather than add a second one.
        val pendingIntent = PendingIntent.getBroadcast(context, alarmRequestCode(sid), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        alarmIntents[sid] = pendingIntent
        return pendingIntent
    }

    private fun createExpireIntent(context: Context, sid: Int, expire: Long): PendingIntent {
        val intent = Intent()
        intent.action = StringFog.decrypt("")
        intent.putExtra(StringFog.decrypt(""), sid)
        intent.putExtra(StringFog.decrypt(""), expire)
        intent.setPackage(context.packageName)
        val pendingIntent = PendingIntent.getBroadcast(context, expireRequestCode(sid), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        expireIntents[sid] = pendingIntent
        return pendingIntent
    }

    /**
     * Creates the auto cache broadcast for the source and runs the first auto cache.
     */
    fun prepareCache(context: Context, sid: Int) {
        // A sid already holding a cache broadcast is left alone, so repeated calls run no extra
        // autoCache.
        if (cacheIntents.containsKey(sid)) {
            // return if already prepared
            return
        }
        if (ArmadaManager.sDebugMode) {
            val pid = Process.myPid()
            ArmadaLog.warn(SourceLogTag(sid), StringFog.decrypt("") + pid)
        }
        val intent = Intent()
        intent.action = StringFog.decrypt("")
        intent.setPackage(context.packageName)
        intent.putExtra(StringFog.decrypt(""), sid)
        val pendingIntent = PendingIntent.getBroadcast(context, cacheRequestCode(sid), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Must be stored before autoCache runs, since autoCache returns at once for a sid without
        // it.
        cacheIntents[sid] = pendingIntent
        autoCache(context, sid)
    }

    private fun cacheRequestCode(sid: Int): Int {
        // The hash of a prefix string plus the sid, so one sid always maps to the same
        // PendingIntent slot for this kind of broadcast.
        return (StringFog.decrypt("") + sid).hashCode()
    }

    private fun alarmRequestCode(sid: Int): Int {
        return (StringFog.decrypt("") + sid).hashCode()
    }

    private fun expireRequestCode(sid: Int): Int {
        return (StringFog.decrypt("") + sid).hashCode()
    }

    /**
     * The next getInstance call builds a new scheduler with empty maps.
     */
    fun clearInstance() {
        instance = null
    }

    private fun cancelAlarm(intent: PendingIntent?) {
        if (alarmScheduler == null) {
            alarmScheduler = AlarmScheduler()
        }
        alarmScheduler?.cancel(intent)
    }

    private fun setAlarm(triggerAtMillis: Long, intent: PendingIntent?) {
        if (alarmScheduler == null) {
            alarmScheduler = AlarmScheduler()
        }
        alarmScheduler?.schedule(triggerAtMillis, intent)
    }

    /**
     * A delay of 300000 at time T cancels the pending cache alarm and re-arms it for T + 5
     * minutes.
     */
    private fun rescheduleCache(ctx: Context, sid: Int, delay: Long) {
        val intent = getCacheIntent(sid)
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.info(SourceLogTag(sid), StringFog.decrypt("") + delay + StringFog.decrypt(""))
        }
        cancelAlarm(intent)
        setAlarm(TimeUtil.currentTimeMillis() + delay, intent)
    }

    /**
     * Dropping the entry stops later autoCache runs and lets prepareCache build the broadcast
     * again.
     */
    fun cancelCache(ctx: Context?, sid: Int) {
        if (!cacheIntents.containsKey(sid)) {
            return
        }
        if (ArmadaManager.sDebugMode) {
            val pid = Process.myPid()
            ArmadaLog.info(SourceLogTag(sid), StringFog.decrypt("") + pid)
        }
        val intent = getCacheIntent(sid)
        cancelAlarm(intent)
        cacheIntents.remove(sid)
    }

    /**
     * Acts only for a configured sid. A future cacheTime keeps caching and moves the expire alarm
     * there; a past one rebuilds from the current window; zero or less only prepares caching, with
     * no expire alarm.
     */
    fun updateCacheTime(context: Context, sid: Int, cacheTime: Long) {
        if (configs.containsKey(sid)) {
            if (cacheTime > 0) {
                val now = TimeUtil.currentTimeMillis()
                if (cacheTime > now) {
                    getInstance().prepareCache(context, sid)
                    getInstance().scheduleCacheAt(context, sid, cacheTime)
                } else {
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.error(SourceLogTag(sid), StringFog.decrypt(""))
                    }
                    configs[sid]?.let {
                        scheduleAutoCache(context, sid, it.getCacheWindow(now))
                    }
                }
            } else {
                getInstance().prepareCache(context, sid)
            }
        }
    }

    /**
     * Needs a config, a positive nextCacheTime and a current window. If nextCacheTime equals the
     * window end or the window has not started, caching stops and is rescheduled from
     * getCacheWindowToday; otherwise the expire alarm is re-armed at the window end. Window [9:00,
     * 17:00] with nextCacheTime 17:00 takes the first branch.
     */
    fun refreshCacheTime(context: Context, sid: Int, nextCacheTime: Long) {
        val config = configs[sid]
        if (config != null && nextCacheTime > 0) {
            val now = TimeUtil.currentTimeMillis()
            val cacheWindow = config.getCacheWindow(now)
            if (cacheWindow != null) {
                if (cacheWindow[1] == nextCacheTime || cacheWindow[0] > now) {
                    getInstance().cancelCache(context, sid)
                    scheduleAutoCache(
                            context, sid,
                            config.getCacheWindowToday(TimeUtil.currentTimeMillis())
                    )
                } else {
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.error(SourceLogTag(sid), StringFog.decrypt(""))
                    }
                    scheduleCacheAt(context, sid, cacheWindow[1])
                }
            }
        }
    }

    private fun getCacheIntent(sid: Int): PendingIntent? {
        return cacheIntents[sid]
    }

    fun autoCache(context: Context, sid: Int) {
        // Past these checks, every run ends by re-arming the cache broadcast. While maxCacheTime
        // stays 0, runs at 0, 5 and 10 minutes trigger; the run at 15 minutes resets the count and
        // waits one hour.
        if (!cacheIntents.containsKey(sid)) {
            return
        }
        val source = ArmadaManager.getInstance().findAdsSource(sid)
        val config = configs[sid]
        if (source == null || config == null) {
            return
        }
        if (ArmadaManager.sDebugMode) {
            val pid = Process.myPid()
            ArmadaLog.info(SourceLogTag(sid), StringFog.decrypt("") + pid)
        }
        val nextCache = source.maxCacheTime
        if (nextCache > 0) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.info(SourceLogTag(sid), StringFog.decrypt("") + nextCache + StringFog.decrypt(""))
            }
            retryCounts[sid] = 0
            // maxCacheTime is a millisecond delay floored at intervalMs: 120000 becomes 300000.
            rescheduleCache(context, sid, max(nextCache, intervalMs))
            return
        }
        var nextIn = intervalMs
        val fails = retryCounts[sid] ?: 0
        var canCache = true
        val now = TimeUtil.currentTimeMillis()
        val cacheWindow = config.getCacheWindow(TimeUtil.currentTimeMillis())
        // Outside means before start or after end; a null window sets no time limit. A blocked run
        // keeps its retry count and retries after intervalMs.
        if (cacheWindow != null && (cacheWindow[0] > now || cacheWindow[1] < now)) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.error(SourceLogTag(sid), StringFog.decrypt(""))
            }
            canCache = false
        }
        val limit = config.limit
        // A limit of zero or less puts no cap on triggers.
        if (limit > 0) {
            val count = throttle.getCount(sid)
            if (count >= limit) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.info(SourceLogTag(sid), StringFog.decrypt("") + limit)
                }
                canCache = false
            }
        }
        if (canCache) {
            if (fails < maxRetries) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.info(SourceLogTag(sid), StringFog.decrypt(""))
                }
                ArmadaManager.getInstance().triggerAutoCache(context, sid)
                retryCounts[sid] = fails + 1
                throttle.incrementCount(sid)
            } else {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.warn(SourceLogTag(sid), StringFog.decrypt(""))
                }
                retryCounts[sid] = 0
                nextIn = 60L * 60 * 1000   // 1 hour
            }
        }
        rescheduleCache(context, sid, nextIn)
    }

    companion object {
        private var instance: CacheScheduler? = null
        private var intervalMs: Long = 5 * 60 * 1000L // 5 minutes
        private const val maxRetries = 3

        /**
         * Creates the instance on first use, without locking.
         */
        @JvmStatic
        fun getInstance(): CacheScheduler {
            var scheduler = instance
            if (scheduler == null) {
                scheduler = CacheScheduler()
                instance = scheduler
            }
            return scheduler
        }

        fun getIntervalMs(): Long {
            return intervalMs
        }
    }
}
