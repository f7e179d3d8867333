/*
 * Provides DPRecorder's settings and callbacks from app state: the token, debug flag, server
 * address and ports, upload and info intervals, crash reporting, trust metadata and the strategy
 * text. DPRecorder reads it through the IDPConfig overrides. An invalid token triggers
 * reactivation. The forced upload interval drops to a short value during the first hour after the
 * last activation time stored in shared preferences.
 */
package com.dorvitec.business.func.record.dp

import com.cloud.us.core.IDPConfig
import com.`fun`.pocket.games.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.nip.p.TrustMeta
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.TrustUtils
import com.dorvitec.business.wwkk
import java.util.Locale

class WKDPConfig : IDPConfig() {
    override fun getToken(): String? {
        return wwkk.getToken()
    }

    override fun isDebugMode(): Boolean {
        return wwkk.isDebug
    }

    /**
     * When DPRecorder reports the token as invalid, Activator runs activation again to get a new
     * one.
     */
    override fun onTokenInvalid() {
        Activator.getInstance(wwkk.app().applicationContext).activate()
    }

    override fun getHttpPort(): Int {
        return DavinciHelper.getServerPort(false)
    }

    override fun getHttpsPort(): Int {
        return DavinciHelper.getServerPort(true)
    }

    override fun getServerAddress(): String? {
        return ServerLocator.getServerAddress()
    }

    /**
     * Only cycle 3, and only while GDPR DP collection is enabled, gets interval 1; every other
     * case uses the base class value.
     */
    override fun getInfoInterval(cycle: Int): Int {
        return if (wwkk.gdprV2().isDPCollectEnabled
            && cycle == INFO_APPS
        ) INTERVAL_INFO_APPS else super.getInfoInterval(cycle)
    }

    /**
     * msg is ignored; only a non-null exception reaches Crashlytics.
     */
    override fun recordCrash(msg: String?, exception: Throwable?) {
        if (exception != null) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }


    override fun getForceUploadInterval(): Long {
        // Example: with the last activation stored 1,800,000 ms ago, 1800000 lies within
        // 1..3600000, so 5000 is returned; three hours ago falls back to the base interval.
        if (lessThanOneHourSinceLastActivation()) {
            return MIN_REAL_TIME_UPLOAD_INTERVAL_PER_SEND
        }
        return super.getForceUploadInterval()
    }

    private fun lessThanOneHourSinceLastActivation(): Boolean {
        val now = System.currentTimeMillis()
        val lastAct = SharePreUtils.getInstance()
            .getLong(StringFog.decrypt(""), 0)
        val realTimeTime = now - lastAct
        if (wwkk.isDebug) {
            wwkk.log(
                StringFog.decrypt(""),
                String.format(
                    Locale.US,
                    StringFog.decrypt(""),
                    now, lastAct, realTimeTime
                )
            )
        }
        // A difference of zero or below, such as a clock set backwards, counts as outside the
        // hour.
        return (realTimeTime in 1..REAL_TIME_USE_UPLOAD_INTERVAL) // 不考虑为负数的情况
    }

    override fun onStrategyUpdate(useFileCache: Boolean) {
    }

    override fun getTrustMeta(): TrustMeta? {
        return TrustUtils.getMetaFromAccount()
    }

    override fun getStrategyFileContent(): String? {
        // A missing config becomes an empty string, so DPRecorder gets no strategy text.
        return ConfigManager.getConfig(StringFog.decrypt("")) ?: ""
    }

    companion object {
        private var INFO_APPS = 3
        private var INTERVAL_INFO_APPS = 1

        /**
         * 实时上报事件间隔，一小时
         */
        private var REAL_TIME_USE_UPLOAD_INTERVAL = 3600000.toLong()

        /**
         * 每次发送实时使用事件的最小间隔
         */
        private var MIN_REAL_TIME_UPLOAD_INTERVAL_PER_SEND = 5000.toLong()
    }

    override fun getAlarmInterval(): Long {
        // Evaluates to 600000, which is ten minutes when counted in milliseconds like the
        // activation check.
        return 10 * 60 * 1000.toLong()
    }
}
