/*
 * Decides whether a new switch-configuration request may be sent, using the last update time, last
 * request time and request count read from ArmadaManager.sSettings. The checks run in this order:
 * network, three-hour cache age, a five-minute gap since the last request, then a gap chosen from
 * the request count modulo a seven-step cycle. The class only reads these values and writes none
 * of them back.
 */
package com.gardavio.android.armada.sdk.switches

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.TimeUtil

import java.util.concurrent.TimeUnit

internal class SwitchRequestPolicy {

    /**
     * Network availability here is whatever DeviceUtil.isWifiPreferred reports for the host
     * context.
     */
    private fun hasNetwork(): Boolean {
        return DeviceUtil.isWifiPreferred(ArmadaManager.sHostContext)
    }

    // 获取开关参数频控策略
    // 有网
    // 超过3小时的缓存过期了，才能请求
    // 两次请求间隔不小于5分钟
    // 之后按请求次数对周期长度取模决定间隔：
    // 余1、2、3、5间隔5min，余4、6间隔20min，余0间隔60min
    fun shouldRequestSwitchConfig(): Boolean {
        if (!hasNetwork()) {
            return false
        }

        // If there is no settings object, the update time counts as 0, so the cache is treated as
        // expired.
        if (TimeUtil.currentTimeMillis() - (ArmadaManager.sSettings?.lastSwitchConfigUpdateTime ?: 0L) < THREE_HOURS_MILLIS) {
            // 缓存没有过期，无需请求新参数
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.info(StringFog.decrypt(""))
            }
            return false
        }

        // now is read after the cache check; the five-minute check below reads the clock again, so
        // the two readings can differ slightly.
        val now = TimeUtil.currentTimeMillis()
        val lastRequestTime = ArmadaManager.sSettings?.switchConfigLastRequestTime ?: 0L
        val requestCount = ArmadaManager.sSettings?.switchConfigRequestTimes ?: 0
        // 间隔5min内，当前不能执行请求
        if (lastRequestTime > 0 && TimeUtil.currentTimeMillis() - lastRequestTime < FIVE_MINUTES_MILLIS) {
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.info(StringFog.decrypt(""))
            }
            return false
        }
        // 当前可以执行首次请求
        if (requestCount == 0) {
            return true
        }

        // For example, a count of 11 gives 11 % 7 = 4 and needs at least 20 minutes since the last
        // request, while 14 gives 0 and needs an hour. A negative count gives a negative remainder
        // and falls through to else, which refuses the request.
        return when (requestCount % CYCLE_LENGTH) {
            // 需要判断5min间隔
            1, 2, 3, 5 -> {
                if (now - lastRequestTime < FIVE_MINUTES_MILLIS) {
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.instance.info(StringFog.decrypt(""))
                    }
                    false
                } else {
                    true
                }
            }
            // 需要判断20min间隔
            4, 6 ->
                when (now - lastRequestTime < TWENTY_MINUTES_MILLIS) {
                    true -> {
                        if (ArmadaManager.sDebugMode) {
                            ArmadaLog.instance.info(StringFog.decrypt(""))
                        }
                        false
                    }
                    false -> true
                }
            // 完成一个周期后，需要判断1小时间隔
            0->when (now - lastRequestTime < ONE_HOUR_MILLIS) {
                true -> {
                    if (ArmadaManager.sDebugMode) {
                        ArmadaLog.instance.info(StringFog.decrypt(""))
                    }
                    false
                }
                false -> true
            }

            else -> false
        }
    }

    companion object {
        const val FIVE_MINUTES_MILLIS = 1000L * 60 * 5
        const val TWENTY_MINUTES_MILLIS = FIVE_MINUTES_MILLIS * 4
        const val ONE_HOUR_MILLIS = FIVE_MINUTES_MILLIS * 12
        private val THREE_HOURS_MILLIS = TimeUnit.HOURS.toMillis(3)

        /**
         * Remainders modulo 7 run from 0 to 6, and the when branches above cover all of them.
         */
        private var CYCLE_LENGTH = 7
    }
}
