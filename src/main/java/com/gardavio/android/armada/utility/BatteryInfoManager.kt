/*
 * Keeps one cached BatteryInfo for the whole process in a lazily built singleton and refreshes it
 * at most once per two-minute window. getBatteryInfo calls refreshIfStale, which compares the wall
 * clock with lastRefreshTime. When the cache is stale, queryBattery reads the sticky battery
 * broadcast and applyBatteryIntent copies its extras into the shared object. Every caller gets
 * that same object back, and later refreshes overwrite its fields in place.
 */
package com.gardavio.android.armada.utility

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager
import com.google.gson.Gson
import java.io.Serializable

class BatteryInfoManager private constructor() {

    companion object {
        // unset value 代表对应的电池属性值无效
        private val unsetValue: Int = -1

        //刷新电池信息缓存的间隔
        private val refreshIntervalMs: Long = 1000L * 60 * 2 // 2 分钟
        private val gson: Gson = Gson()

        /**
         * SYNCHRONIZED mode makes threads that race on first access all receive the single
         * instance built here.
         */
        private val instanceLazy: Lazy<BatteryInfoManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BatteryInfoManager() }

        val instance: BatteryInfoManager by instanceLazy
    }

    /**
     * All fields stay null until the first successful refresh. After that, each integer field
     * holds either the reported value or -1.
     */
    inner class BatteryInfo : Serializable {
        internal var status: Int? = null
        internal var health: Int? = null
        internal var present: Boolean? = null
        internal var level: Int? = null
        internal var scale: Int? = null
        internal var plugged: Int? = null
        internal var voltage: Int? = null
        internal var temperature: Int? = null
        internal var technology: String? = null

        override fun toString(): String {
            return StringFog.decrypt("") + status + StringFog.decrypt("") +
                health + StringFog.decrypt("") + present + StringFog.decrypt("") +
                level + StringFog.decrypt("") + scale + StringFog.decrypt("") +
                plugged + StringFog.decrypt("") + voltage +
                StringFog.decrypt("") + temperature +
                StringFog.decrypt("") + technology + StringFog.decrypt("") +
                StringFog.decrypt("")
        }

        /**
         * Serializes the fields through the shared Gson instance. Gson's default settings omit
         * null fields, so nothing appears for them before the first refresh.
         */
        fun toJsonString(): String {
            return gson.toJson(this)
        }
    }

    private val batteryFilter: IntentFilter = IntentFilter(StringFog.decrypt(""))
    /**
     * Starting at 0 makes the first call stale, because the current epoch time minus 0 is far
     * above 120000.
     */
    private var lastRefreshTime: Long = 0
    private val batteryInfo: BatteryInfo = BatteryInfo()

    private fun refreshIfStale(context: Context) {
        val currentTimeMs: Long = System.currentTimeMillis()
        // Example: a refresh at 1,000,000 and a call at 1,100,000 give a gap of 100,000 < 120,000,
        // so the cache is kept. A clock set backwards gives a negative gap, which also keeps the
        // cache.
        val refreshGapMs: Long = currentTimeMs - lastRefreshTime
        if (refreshGapMs < refreshIntervalMs) {
            return
        }

        queryBattery(context)
    }

    private fun queryBattery(context: Context) {
        // a null receiver only reads the current sticky broadcast
        val batteryInfoIntent: Intent? = context.registerReceiver(null, batteryFilter)

        // registerReceiver returns null when no sticky broadcast exists. In that case
        // lastRefreshTime is left alone, so the next call tries again.
        if (batteryInfoIntent != null) {
            applyBatteryIntent(batteryInfoIntent)
            // The time is recorded only after a successful read, so the two-minute window starts
            // from fresh data.
            lastRefreshTime = System.currentTimeMillis()
        }
    }

    private fun applyBatteryIntent(batteryInfoIntent: Intent) {
        batteryInfo.status =
            batteryInfoIntent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.health =
            batteryInfoIntent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.present =
            batteryInfoIntent.getBooleanExtra(StringFog.decrypt(""), true)
        batteryInfo.level = batteryInfoIntent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.scale = batteryInfoIntent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.plugged = batteryInfoIntent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.voltage =
            batteryInfoIntent.getIntExtra(StringFog.decrypt(""), unsetValue)
        batteryInfo.temperature =
            batteryInfoIntent.getIntExtra(StringFog.decrypt(""), unsetValue)
        // getStringExtra yields null when the extra is absent.
        batteryInfo.technology =
            batteryInfoIntent.getStringExtra(StringFog.decrypt(""))
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.info(batteryInfo.toString())
        }
    }

    /**
     * Returns the shared mutable object rather than a copy, so values a caller holds can change
     * after any later call.
     */
    fun getBatteryInfo(context: Context): BatteryInfo {
        refreshIfStale(context)

        return batteryInfo
    }
}
