/*
 * Exposes an IProcessMain binder whose pollingAction, called repeatedly by a client, forwards each
 * call to the configured polling handler and then runs two daily gates. One gate fires once 24
 * hours have passed since its last run, and the other fires once per calendar day. Each gate's
 * last-run time is stored in SharePreUtils, so the gates hold across process restarts. The
 * calendar-day gate also runs wkBaseUpdateByDay. The switches refresh and the GAID retry run on
 * every call, whatever the gates decide.
 */
package com.dorvitec.business.dpro

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.`fun`.pocket.games.StringFog
import com.google.firebase.analytics.FirebaseAnalytics
import com.policy.components.info.PrivacyPolicyHelper
import com.dorvitec.business.IProcessMain
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.record.activate.GaidUpload
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import java.util.Calendar

class ProcessMainService : Service() {
    private val mServiceBinder: IProcessMain.Stub =
        object : IProcessMain.Stub() {
            override fun pollingAction() {
                // Returning here skips all work, including the timestamp writes, so an ignored
                // call does not use up a day's slot.
                if (wwkk.isAppEmpty()) {
                    return
                }
                val wkBasePolling = wwkk.Ext.ibConfig.wkBasePolling
                wkBasePolling?.pollingAction()   //pollingAction 分发点

                // The timestamp is saved before the handler runs, so if pollingActionByDay throws,
                // the slot still counts as used.
                if (canPollingByDayStrict()) { //距上次执行超过24小时才会执行
                    wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
                    SharePreUtils.getInstance().putLong(
                        LAST_TIME_POLLING_BY_DAY_STRICT,
                        System.currentTimeMillis()
                    )
                    if (wkBasePolling != null)
                        wkBasePolling.pollingActionByDay(true)
                }

                // The two gates are independent. On a first run both stored times read as 0, so
                // both fire in the same call.
                if (canPollingByDay()) {//每个自然日执行一次
                    wwkk.log(StringFog.decrypt(""), StringFog.decrypt(""))
                    SharePreUtils.getInstance()
                        .putLong(LAST_TIME_POLLING_BY_DAY, System.currentTimeMillis())
                    if (wkBasePolling != null)
                        wkBasePolling.pollingActionByDay(false)
                    wkBaseUpdateByDay()
                }

                // This step runs on every poll, not once a day.
                val init: AccountConfig.InitBean? = wwkk.account().init
                if (init != null && init.isSwitches) {
                    wwkk.switches().updateConfigFromNet()
                }
                GaidUpload.checkRetryUpload()
            }
        }

    override fun onBind(intent: Intent): IBinder? {
        return mServiceBinder
    }

    /**
     * Increments a stored counter by one per calendar day and reports it to Firebase as a string
     * and to dp as a number. For example, the third qualifying day sends "3" and 3.
     */
    private fun wkBaseUpdateByDay() {
        GaidUpload.fetchAndUploadGaid()
        val launchCount = SharePreUtils.getInstance().getInt(StringFog.decrypt(""), 0) + 1
        SharePreUtils.getInstance().putInt(StringFog.decrypt(""), launchCount)
        val key = StringFog.decrypt("")
        FirebaseAnalytics.getInstance(wwkk.app()).setUserProperty(key, "$launchCount")
        wwkk.dp().record(key, launchCount)
        val dpCollectEnabled = PrivacyPolicyHelper.getInst(wwkk.app()).isDPCollectEnabled
        wwkk.dp().record(DPConst.SEND_DATA_STATE, StringFog.decrypt(if (dpCollectEnabled) "" else ""))

    }

    //严格意义的每隔24小时执行一次,但是每天起来时间不太一样
    fun canPollingByDayStrict(): Boolean {
        val lastTime: Long = SharePreUtils.getInstance().getLong(LAST_TIME_POLLING_BY_DAY_STRICT, 0)
        // A stored time in the future resets to now, but the return below still uses the old
        // lastTime, so this call returns false and the 24 hours restart from the reset.
        if (System.currentTimeMillis() - lastTime < 0L){
            SharePreUtils.getInstance().putLong(LAST_TIME_POLLING_BY_DAY_STRICT, System.currentTimeMillis())
        }
        // 60 * 60 * 24 * 1000 = 86,400,000 ms. The test is strictly greater, so exactly 24 hours
        // does not yet qualify.
        return System.currentTimeMillis() - lastTime > 60 * 60 * 24 * 1000
    }

    //上次执行不在今天时返回 true,即每个自然日执行一次
    fun canPollingByDay(): Boolean {
        val lastTime: Long = SharePreUtils.getInstance().getLong(LAST_TIME_POLLING_BY_DAY, 0)
        // Compares calendar dates in the default time zone, so runs at 23:59 and 00:01 count as
        // different days.
        return !isToday(lastTime)
    }

    companion object {
        private var LAST_TIME_POLLING_BY_DAY_STRICT = StringFog.decrypt("")
        private var LAST_TIME_POLLING_BY_DAY = StringFog.decrypt("")

        /**
         * A single Calendar is reused; isToday overwrites its time on each call.
         */
        private val sCalendar: Calendar = Calendar.getInstance()
        private fun isToday(l: Long): Boolean {
            //时间戳
            sCalendar.timeInMillis = l

            //获取上次缓存时间的年、月、日
            val lastYear = sCalendar[Calendar.YEAR]
            val lastMonth = sCalendar[Calendar.MONTH]
            val lastDay = sCalendar[Calendar.DAY_OF_MONTH]

            //当前时间的年、月、日
            sCalendar.timeInMillis = System.currentTimeMillis()
            val year = sCalendar[Calendar.YEAR]
            val month = sCalendar[Calendar.MONTH]
            val day = sCalendar[Calendar.DAY_OF_MONTH]
            // All three fields must match. Month is zero-based in Calendar, but both sides use the
            // same scale.
            return year == lastYear && month == lastMonth && day == lastDay
        }
    }
}
