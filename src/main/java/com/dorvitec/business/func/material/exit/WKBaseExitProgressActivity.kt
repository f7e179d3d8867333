/*
 * Full-screen exit screen that embeds the exit material's fragment, shows the exit ad once and
 * closes itself when a countdown ends. The countdown length comes from
 * ExitMaterial.countDownMillis. It runs from onResume and is disposed in onPause, then restarts
 * for the remaining time on the next resume. On destroy, if exit is enabled, its listeners are
 * cleared and the shown material is destroyed. Back press goes through only when the
 * PostPgObserver allows it.
 */
package com.dorvitec.business.func.material.exit

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import com.gardavio.android.armada.impl.PostPgObserver
import com.dorvitec.business.R
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.wwkk
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class WKBaseExitProgressActivity : WKBaseActivity() {
    private var mDownTimes: Long = 0
    private var mCurrentDownTimes: Long = 0
    private var mDisposed: Disposable? = null

    //记录是否已调用过广告展示，避免多次调用
    private var mAdShown: Boolean = false
    private lateinit var mBlocker: PostPgObserver

    companion object {
        fun start(context: Context) {
            val mIntent = Intent(context, WKBaseExitProgressActivity::class.java)
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(mIntent)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is forced on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.wkbase_activity_exit_progress)
        mDownTimes = wwkk.material().exit().countDownMillis
        mCurrentDownTimes = mDownTimes
        val exitFragment = wwkk.material().exit().getExitFragment()
        exitFragment?.run {
            // Without a provider the container stays empty, and the countdown still closes the
            // screen.
            supportFragmentManager.beginTransaction().add(R.id.fl_container, exitFragment)
                .commit()
        }

        mBlocker = PostPgObserver(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        wwkk.material().let {
            if (it.exit().isEnable) {
                it.exit().closeListener = null
                it.exit().showCallback = null
                it.exit().destroyShownMaterial()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        downTimes()
        // The flag keeps a resume after a pause from showing the ad a second time.
        if (!mAdShown) {
            wwkk.material().exit().checkAndShowMaterial()
            mAdShown = true
        }
    }

    @SuppressLint("CheckResult")
    private fun downTimes() {
        // Emits a tick every 100 ms for mCurrentDownTimes ms, then finishes the activity on
        // completion. With 1500 ms, the tick with index 4 sets the remaining time to 1500 - 400 =
        // 1100.
        mDisposed =
            Observable.interval(100, TimeUnit.MILLISECONDS).take(mCurrentDownTimes, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribe(Consumer {
                    mCurrentDownTimes = mDownTimes - it * 100
                },
                    Consumer {
                        // ignore errors
                    }, Action {
                        finish()
                    })
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown so it cannot finish the activity while it is paused.
        mDisposed?.dispose()
        mDisposed = null
    }

    override fun onBackPressed() {
        if (mBlocker.isBackable()) {
            super.onBackPressed()
        }
    }
}
