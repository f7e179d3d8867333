/*
 * Moves alarm cancel and set requests off the caller's thread: each call starts an AsyncTask on
 * the executor from DeviceUtil.getSingleExecutor(). The task gets AlarmManager through
 * ArmadaManager's host context, does nothing when that context or the service is null, and prints
 * and swallows any exception that AlarmManager throws.
 */
package com.gardavio.android.armada.sdk

import android.app.AlarmManager
import android.app.PendingIntent
import android.os.AsyncTask

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.DeviceUtil

open class AlarmScheduler {

    open fun cancel(intent: PendingIntent?) {
        CancelAlarmTask().executeOnExecutor(DeviceUtil.getSingleExecutor(), intent)
    }

    open fun schedule(triggerAtMillis: Long, intent: PendingIntent?) {
        SetAlarmTask().executeOnExecutor(DeviceUtil.getSingleExecutor(), triggerAtMillis, intent)
    }

    private inner class CancelAlarmTask : AsyncTask<Any?, Any?, Any?>() {
        override fun doInBackground(vararg param: Any?): Any? {
            val intent = param[0] as PendingIntent
            val am = ArmadaManager.sHostContext?.getSystemService(StringFog.decrypt("")) as AlarmManager?
            am?.run {
                try {
                    cancel(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }

    private inner class SetAlarmTask : AsyncTask<Any?, Any?, Any?>() {
        override fun doInBackground(vararg param: Any?): Any? {
            // Arguments arrive in the order schedule passed them; the first is the absolute
            // trigger time that set receives with RTC_WAKEUP.
            val delay = param[0] as Long
            val intent = param[1] as PendingIntent
            val am = ArmadaManager.sHostContext?.getSystemService(StringFog.decrypt("")) as AlarmManager?
            am?.run {
                try {
                    set(AlarmManager.RTC_WAKEUP, delay, intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }
}
