/*
 * Finishes an activity after a delay on the creating thread's looper, holding the activity only
 * weakly so a pending finish does not keep it alive.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.os.Handler
import java.lang.ref.WeakReference

internal class FinishHandler(activity: Activity) : Handler() {
  private val activityRef = WeakReference<Activity>(activity)
  private val finishRunnable = object : Runnable {
    override fun run() {
      val act = activityRef.get()
      // Skips activities that are already collected or finishing.
      if (null != act && !(act.isFinishing)) {
        act.finish()
      }
    }
  }

  fun scheduleFinish(delay: Long) {
    postDelayed(finishRunnable, delay)
  }

  fun cancelFinish() {
    removeCallbacks(finishRunnable)
  }
}
