/*
 * Shows a countdown page that hosts a fragment from the material manager and closes itself when
 * the countdown ends. onCreate reads the total length and adds the fragment, onResume starts a 100
 * ms interval bounded by the remaining time, and onPause disposes it. The tick count and remaining
 * time survive a pause, so a resumed countdown continues rather than restarting.
 */
package com.dorvitec.business.func.material.resume

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dorvitec.business.R
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.func.material.MaterialManagerImpl
import com.dorvitec.business.wwkk

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class WKBaseResumePreActivity : WKBaseActivity() {

    private var mDownTimes: Long = 0;
    private var mCurrentDownTimes: Long = 0;
    private var mTicks: Long = 0;
    private var mDisposed: Disposable? = null

    companion object {

        fun start(
            context: Context
        ) {
            val intent = Intent(context, WKBaseResumePreActivity::class.java)
            // Needed when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wkbase_activity_resume_prepage)

        // Total length in ms; remaining time starts equal to it.
        mDownTimes = wwkk.material().resume().countDownMillis
        mCurrentDownTimes = mDownTimes

        // Requires the manager to be MaterialManagerImpl; with no fragment the container stays
        // empty but the countdown still runs.
        val fragment = ((wwkk.material()) as MaterialManagerImpl).resumeFragmentProvider.fragment
        if (fragment != null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fl_container, fragment)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        downTimes()
    }

    // Ticks every 100 ms; the listener is notified on every tenth tick.
    private fun downTimes() {
        // take() bounds the stream by the remaining time. For example, with 3000 ms and a pause
        // after tick 5, remaining is 3000 - 500 = 2500 ms on resume.
        mDisposed = Observable.interval(100, TimeUnit.MILLISECONDS)
            .take(mCurrentDownTimes, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // ticks go on counting from where a pause left them
                val tick = mTicks++
                mCurrentDownTimes = mDownTimes - 100 * tick
                val listener = wwkk.material().resume().countDownListener
                if (listener != null && tick % 10 == 0L) {
                    // Reports elapsed milliseconds: 0, 1000, 2000 and so on.
                    listener.onCountDown(tick * 100)
                }
            }, { throwable ->
                throwable.printStackTrace()
            }, {
                // Runs only when the take window elapses, not on dispose.
                finish()
            });
    }

    override fun onPause() {
        super.onPause()
        if (mDisposed != null) {
            // Stops the ticks so the page cannot finish while paused.
            mDisposed!!.dispose()
            mDisposed = null
        }
    }
}
