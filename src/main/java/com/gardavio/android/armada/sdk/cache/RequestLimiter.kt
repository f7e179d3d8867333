/*
 * Decides whether a function config request for an id may go out now. isRequestAllowed applies a
 * companion override, or else DeviceUtil.isWifiPreferred. shouldRequest then reads the id's last
 * request time and request count from IMaterialSettings. It requires a minimum gap chosen by where
 * the count falls in a cycle of cycleLength requests. The companion flags are shared by every
 * instance.
 */
package com.gardavio.android.armada.sdk.cache

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.TimeUtil

class RequestLimiter(private val materialSettings: IMaterialSettings) {

    companion object {

        /**
         * 300000 ms.
         */
        const val SHORT_DELAY = 5 * 60 * 1000L

        /**
         * 1200000 ms.
         */
        const val MEDIUM_DELAY = 20 * 60 * 1000L

        /**
         * 3600000 ms.
         */
        const val LONG_DELAY = 60 * 60 * 1000L

        private var overrideEnabled: Boolean = false

        private var overrideValue: Boolean = false

        private var cycleLength: Int = 7

        fun setOverrideEnabled(enabled: Boolean) {
            overrideEnabled = enabled
        }

        fun isOverrideEnabled(): Boolean {
            return overrideEnabled
        }

        fun setOverrideValue(value: Boolean) {
            overrideValue = value
        }

        fun isOverrideValue(): Boolean {
            return overrideValue
        }

    }

    fun isRequestAllowed(): Boolean {
        // When overrideEnabled is true, overrideValue alone decides and the device check is
        // skipped.
        return if (overrideEnabled) overrideValue else DeviceUtil.isWifiPreferred(
            ArmadaManager.sHostContext
        )
    }

    fun shouldRequest(i: Int): Boolean {
        if (!isRequestAllowed()) {
            return false
        }
        val currentTime = TimeUtil.currentTime()
        val lastRequestTime = materialSettings.getFunctionConfigLastRequestTime(i)
        var requestTimes = materialSettings.getFunctionConfigRequestTimes(i)
        // A count of 0 means the id has no recorded request, so it is allowed without any time
        // check.
        if (requestTimes == 0) {
            return true
        }
        // 根据请求次数在周期中的位置决定最短请求间隔
        requestTimes %= cycleLength
        if (requestTimes == 1 || requestTimes == 2 || requestTimes == 3 || requestTimes == 5) {
            if (currentTime - lastRequestTime < SHORT_DELAY) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.infoFor(AdConfig2(i), StringFog.decrypt(""))
                }
                return false
            }
        } else if (requestTimes == 4 || requestTimes == 6) {
            if (currentTime - lastRequestTime < MEDIUM_DELAY) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.infoFor(
                        AdConfig2(i),
                        StringFog.decrypt("")
                    )
                }
                return false
            }
        } else if (requestTimes == 0) {
            if (currentTime - lastRequestTime < LONG_DELAY) {
                if (ArmadaManager.sDebugMode) {
                    ArmadaLog.infoFor(
                        AdConfig2(i),
                        StringFog.decrypt("")
                    )
                }
                return false
            }
        } else {
            // Positive counts always land in 0..6 and hit one of the branches above. A negative
            // count gives a negative remainder (for example -1 % 7 = -1) and ends here.
            return false
        }
        return true
    }
}
