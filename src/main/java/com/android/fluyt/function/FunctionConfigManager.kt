/*
 * Keeps per-ad-space display rules and decides whether a placement may be shown now. addAdSpace
 * registers a space with its own parser. startUpdateTask, or any isShowable call, hands a
 * FunctionUpdateTask to a shared single-thread executor, and that task's listener stores the
 * parsed FunctionConfig list in mConfigMap. isShowable picks the first config whose time window
 * and weekday match, then checks the minimum interval and daily cap against the last-show
 * timestamp and count that onMaterialShow keeps in Fluyt.sPrefs. onMaterialShow must be called
 * after each display for those limits to count it.
 */
package com.android.fluyt.function

import android.text.format.DateUtils
import com.android.fluyt.sdk.Fluyt
import com.android.fluyt.utils.TLog
import com.`fun`.pocket.games.StringFog
import org.json.JSONArray
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FunctionConfigManager private constructor() {

    /**
     * Registered space ids that startUpdateTask refreshes.
     */
    private val mAdSpace = HashSet<Int>()
    /**
     * One parser per registered space, passed to each update task.
     */
    private val mParseConfigs = ConcurrentHashMap<Int, IParseConfig>()
    /**
     * Latest parsed config list per space, written from the update listener.
     */
    private val mConfigMap = ConcurrentHashMap<Int, List<FunctionConfig>>()

    fun addAdSpace(adSpace: Int?) {
        // Only positive ids register, and re-adding an id replaces its parser.
        if (adSpace != null && adSpace > 0) {
            mAdSpace.add(adSpace)
            mParseConfigs[adSpace] = FunctionConfigParser()
        } else {
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt("") + adSpace)
            }
        }
    }

    /**
     * The previous timestamp is read before it is overwritten so the day check can use it. For
     * example, a count of 2 from 09:00 becomes 3 at 15:00 the same day, but resets to 1 on the
     * next day.
     */
    fun onMaterialShow(adType: Int?) {
        val currentTimeMillis = System.currentTimeMillis()
        val lastShowTimestampMillis = Fluyt.sPrefs!!.getLong(getKeyShowTimestamp(adType!!))
        Fluyt.sPrefs!!.setLong(getKeyShowTimestamp(adType), currentTimeMillis)
        if (DateUtils.isToday(lastShowTimestampMillis)) {
            val dailyShown = Fluyt.sPrefs!!.getInt(getShowTimesKey(adType))
            Fluyt.sPrefs!!.setInt(getShowTimesKey(adType), dailyShown + 1)
        } else {
            Fluyt.sPrefs!!.setInt(getShowTimesKey(adType), 1)
        }
        Fluyt.sPrefs!!.setLong(getKeyShowTimestamp(adType), currentTimeMillis)
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + Fluyt.sPrefs!!.getInt(getShowTimesKey(adType)))
        }
    }

    fun removeAdSpace(adSpace: Int?) {
        if (adSpace != null) {
            // Configs already stored in mConfigMap remain after removal.
            mAdSpace.remove(adSpace)
            mParseConfigs.remove(adSpace)
        }
    }

    private fun getParseConfig(adSpace: Int) = mParseConfigs[adSpace]

    @JvmOverloads
    fun isShowable(adSpace: Int, netEnable: Boolean = false): Boolean {
        // The update runs on the executor, so the lookup below normally sees the list stored by an
        // earlier update.
        updateConfig(adSpace)
        val configs = mConfigMap[adSpace]
        if (configs == null || configs.isEmpty()) {
            // With no config yet, the caller's netEnable decides, which defaults to false.
            return netEnable
        }
        // Only the first matching config is checked against interval and cap. If it fails, later
        // configs are not tried.
        for (config in configs) {
            if (config.isShowable(System.currentTimeMillis())) {
                return isShowableInternal(adSpace, config)
            }
        }
        return false
    }

    private fun isShowableInternal(adSpace: Int?, config: FunctionConfig?): Boolean {
        if (adSpace == null || config == null) {
            return false
        }
        val lastShowTimestampMillis = Fluyt.sPrefs!!.getLong(getKeyShowTimestamp(adSpace))
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt("") + lastShowTimestampMillis + StringFog.decrypt("") + config.getIntervalToMillis())
        }
        // For an interval of 600 s (600000 ms), a show 120000 ms ago gives 120000 < 600000, so the
        // request is refused.
        if (System.currentTimeMillis() - lastShowTimestampMillis < config.getIntervalToMillis()) {
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt(""))
            }
            return false
        }
        // A count from an earlier day is ignored, so the cap starts fresh each day.
        if (DateUtils.isToday(lastShowTimestampMillis)) {
            val dailyShown = Fluyt.sPrefs!!.getInt(getShowTimesKey(adSpace))
            if (TLog.DBG) {
                TLog.i(TAG, StringFog.decrypt("") + dailyShown + StringFog.decrypt("") + config.getDailyLimit())
            }
            // For example, 3 shows today with a limit of 3 gives 3 >= 3, so the request is
            // refused.
            if (dailyShown >= config.getDailyLimit()) {
                if (TLog.DBG) {
                    TLog.i(TAG, StringFog.decrypt(""))
                }
                return false
            }
        }
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt(""))
        }
        return true
    }

    private fun updateConfig(adSpace: Int?) {
        // A space that was never added has no parser, so null is passed to the task.
        val task = FunctionUpdateTask(adSpace!!, getParseConfig(adSpace))
        task.setFunctionUpDateListener(object : FunctionUpdateTask.FunctionUpDateListener {
            override fun onFunctionUpdate(key: Int, config: List<FunctionConfig>) {
                mConfigMap[key] = config
            }
        })
        task.executeOnExecutor(sExecutorService)
    }

    fun startUpdateTask() {
        if (TLog.DBG) {
            TLog.i(TAG, StringFog.decrypt(""))
        }
        if (mAdSpace.isNotEmpty()) {
            for (adSpace in mAdSpace) {
                updateConfig(adSpace)
            }
        }
    }

    interface IParseConfig {
        fun parseData(data: JSONArray?): List<FunctionConfig>
    }

    companion object {
        private var sInstance: FunctionConfigManager? = null
        val TAG: String = FunctionConfigManager::class.java.getSimpleName()

        /**
         * Every update task for every space goes to this one shared executor.
         */
        private val sExecutorService: ExecutorService = Executors.newSingleThreadExecutor()

        @JvmStatic
        @get:JvmName("instanceRef")
        val instance: FunctionConfigManager
            get() {
                if (sInstance == null) {
                    synchronized(FunctionConfigManager::class.java) {
                        if (sInstance == null) {
                            sInstance = FunctionConfigManager()
                        }
                    }
                }
                return sInstance!!
            }

        @JvmStatic
        fun getInstance() = instance

        /**
         * Both keys append the type id to a fixed prefix, giving one count and one timestamp per
         * ad type.
         */
        private fun getShowTimesKey(adType: Int) = StringFog.decrypt("") + adType

        private fun getKeyShowTimestamp(adType: Int) = StringFog.decrypt("") + adType
    }
}
