/*
 * Starts the AppsFlyer SDK once and sends activation, loyal-user and retention events, each
 * throttled by values kept in SharePreUtils. init must run first: it sets isInitialized only when
 * a dev key exists, and every event method returns early until then. Retention uses whole days
 * counted from the first install time that init stores.
 */
package com.dorvitec.business.func.appsflyer

import com.appsflyer.AppsFlyerLib
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

/**
 * AppsFlyer 的启动与激活 / 忠实用户事件
 */
object AppsflyerRecorder {

    private val TAG = StringFog.decrypt("")
    private val EVENT_ACTIVATE = StringFog.decrypt("")
    private val EVENT_LOYAL_USER = StringFog.decrypt("")
    private val EVENT_RETENTION_NEXT_DAY = StringFog.decrypt("")
    private val EVENT_RETENTION_IN_30_DAYS = StringFog.decrypt("")
    private val KEY_DAY = StringFog.decrypt("")
    private val KEY_NEXT_DAY_REPORTED = StringFog.decrypt("")

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private const val ONE_DAY = 24 * 60 * 60 * 1000L
    private const val LOYAL_OPEN_TIMES = 5L
    private const val RETENTION_DAYS = 30L

    /**
     * Set only in init after the dev-key check. A missing key keeps every event method a no-op,
     * and a later init call can try again.
     */
    private var isInitialized = false

    fun init() {
        if (isInitialized) {
            return
        }
        val devKey = wwkk.account().appsflyer?.devKey
        if (devKey.isNullOrEmpty()) {
            wwkk.logw(TAG, StringFog.decrypt(""))
            return
        }
        isInitialized = true
        val sp = SharePreUtils.getInstance()
        // Written only while the stored value is 0, so later launches keep the first time and
        // daysSinceInstall keeps counting from it.
        if (sp.getLong(SharePreUtils.FIRST_INSTALL_TIME, 0) == 0L) {
            sp.putLong(SharePreUtils.FIRST_INSTALL_TIME, System.currentTimeMillis())
        }
        // init registers the dev key and the conversion listener before startTracking begins for
        // the application.
        AppsFlyerLib.getInstance().init(devKey, WKAppsFlyerConversionListener(), wwkk.app())
        AppsFlyerLib.getInstance().startTracking(wwkk.app())
    }

    fun getAppsflyerId(): String {
        // Returns an empty string when the SDK gives no id.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(wwkk.app()) ?: ""
    }

    /**
     * 激活事件，每天最多一次
     */
    fun activate() {
        if (!isInitialized) {
            return
        }
        val sp = SharePreUtils.getInstance()
        val now = System.currentTimeMillis()
        // Skips while now is before the stored next-allowed time; with nothing stored, the default
        // 0 lets the first call through.
        if (now < sp.getLong(SharePreUtils.APPSFLYER_NEXT_ACTIVE_TIME, 0)) {
            return
        }
        // Stores the next allowed time before sending: a call at time T blocks sends until T +
        // 86,400,000 ms.
        sp.putLong(SharePreUtils.APPSFLYER_NEXT_ACTIVE_TIME, now + ONE_DAY)
        trackEvent(EVENT_ACTIVATE, HashMap())
    }

    /**
     * 有效打开次数达到 LOYAL_OPEN_TIMES 时记录一次忠实用户
     */
    fun loyalUserRecord() {
        if (!isInitialized) {
            return
        }
        val sp = SharePreUtils.getInstance()
        // Counts this open. If the stored count is 4, this call writes 5 and sends the event. If
        // it is already 5, the next count is 6, so the method returns without writing, and the
        // count and the event stop there.
        val openTimes = sp.getLong(SharePreUtils.EFFECTIVE_OPEN, 0) + 1
        if (openTimes > LOYAL_OPEN_TIMES) {
            return
        }
        sp.putLong(SharePreUtils.EFFECTIVE_OPEN, openTimes)
        if (openTimes == LOYAL_OPEN_TIMES) {
            trackEvent(EVENT_LOYAL_USER, HashMap())
        }
    }

    /**
     * 次日留存，只记录一次
     */
    fun loyalUserRecordReal() {
        if (!isInitialized) {
            return
        }
        val sp = SharePreUtils.getInstance()
        // Sends only when exactly one whole day has passed (from 24 up to 48 hours) and no report
        // time is stored. The stored timestamp then blocks repeats.
        if (daysSinceInstall() == 1L && sp.getLong(KEY_NEXT_DAY_REPORTED, 0) == 0L) {
            sp.putLong(KEY_NEXT_DAY_REPORTED, System.currentTimeMillis())
            trackEvent(EVENT_RETENTION_NEXT_DAY, HashMap())
        }
    }

    /**
     * 安装 30 天内每个新的一天记录一次留存
     */
    fun loyalUserRecordRealIn30Days() {
        if (!isInitialized) {
            return
        }
        val days = daysSinceInstall()
        // Only days 1 to 30 qualify. Day 0, which also covers a missing install time or a clock
        // set backwards, returns here.
        if (days < 1 || days > RETENTION_DAYS) {
            return
        }
        val sp = SharePreUtils.getInstance()
        // The stored value is the last reported day, so only newer days pass: a stored 3 blocks
        // days 1 to 3 and lets day 4 through.
        if (days <= sp.getLong(SharePreUtils.CATEGORY_RETENTION_REPORTED, 0)) {
            return
        }
        sp.putLong(SharePreUtils.CATEGORY_RETENTION_REPORTED, days)
        val map = HashMap<String, Any>()
        map[KEY_DAY] = days
        trackEvent(EVENT_RETENTION_IN_30_DAYS, map)
    }

    private fun daysSinceInstall(): Long {
        val firstInstallTime = SharePreUtils.getInstance().getLong(SharePreUtils.FIRST_INSTALL_TIME, 0)
        if (firstInstallTime == 0L) {
            return 0
        }
        // Integer division floors to whole days: 47 hours after install gives 1.
        return (System.currentTimeMillis() - firstInstallTime) / ONE_DAY
    }

    private fun trackEvent(eventName: String, map: HashMap<String, Any>) {
        wwkk.log(TAG, eventName + map)
        AppsFlyerLib.getInstance().trackEvent(wwkk.app(), eventName, map)
    }
}
