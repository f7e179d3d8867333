/*
 * Watches an AppCompatActivity's lifecycle to decide when going back is allowed. It registers
 * itself in init, records the creation time on ON_CREATE, sets a pause flag on ON_PAUSE, and
 * removes itself on ON_DESTROY.
 */
package com.gardavio.android.armada.impl

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class PostPgObserver(activity: AppCompatActivity) : LifecycleObserver {

    private var mLifeCycle: Lifecycle? = null
    private var mCreateTimeMillis: Long = 0L
    private var mIsPause = false

    init {
        mLifeCycle = activity.lifecycle
        mLifeCycle?.addObserver(this)
    }

    companion object {
        private var THRESHOLD_MILLIS = 1_000L
        private var TIMEOUT_MILLIS = 2_000L
    }
    /**
     * True after more than 2000 ms since creation, or after more than 1000 ms if a pause was seen.
     * For example, at 1500 ms it returns true only if paused. The pause flag is never cleared. If
     * no ON_CREATE arrived, the creation time stays 0 and this returns true.
     */
    fun isBackable() = (System.currentTimeMillis() - mCreateTimeMillis) > TIMEOUT_MILLIS
            || (mIsPause && (System.currentTimeMillis() - mCreateTimeMillis) > THRESHOLD_MILLIS)

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onActivityCreate() {
        mCreateTimeMillis = System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause() {
        mIsPause = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        mLifeCycle?.removeObserver(this)
        mLifeCycle = null
    }

}
