/*
 * Looks up the notification registered under the work_name input and shows it. It reports failure
 * when the name is missing or not registered in the current process.
 */
package com.utility.push.notification

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * 到点后显示 work_name 对应的本地通知
 */
class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val work = NotificationWork.valueOf(inputData.getString("work_name")) ?: return Result.failure()
        NotificationMgr.showNotification(applicationContext, work)
        return Result.success()
    }
}
