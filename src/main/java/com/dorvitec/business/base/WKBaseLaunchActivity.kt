/*
 * Runs a launch screen that requests the enter material, waits between a minimum and a maximum
 * load time, and then reports success, failure or a disabled-material minimum timeout to
 * overridable hooks. onCreate posts the timers on one Handler and starts the request at once or
 * after a token callback. The request callbacks, the timer runnables and onResume update shared
 * flags (isOverMinTime, isTimeOut, isOverDisableMinTime, mLoadResult, mIsPaused), and all of them
 * end in dispatchStartEvent, which picks the outcome. When enter-skip is enabled, its counter view
 * becomes the content and its finish reaches onEnterSkipFinish. When conflict fixing is required,
 * the enter-material hooks are held back.
 */
package com.dorvitec.business.base

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import com.android.fluyt.sdk.Fluyt
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IArmadaManager
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.fluyt.WKBaseFluytAssist
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.func.material.enter.EnterMaterialTracker
import com.dorvitec.business.func.material.enterskip.OnFinishListener
import com.dorvitec.business.func.material.enterskip.SplashCounterMaterial
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.func.record.dp.DPConst

abstract class WKBaseLaunchActivity : WKBaseActivity() {

    /**
     * This one handler carries every timer runnable, so each can be removed with removeCallbacks
     * before it is posted again.
     */
    private val mHandler = Handler()

    /**
     * Registered with TokenProvider only when no backup config exists; it starts the request once
     * the token is valid, and onDestroy unregisters it.
     */
    private val mTokenValidCallBack = object : TokenProvider.TokenVaildActionCallBack {
        override fun onSuccess() {
            requestEnterMaterial()
        }
    }

    /**
     * requestEnterMaterial writes this into the shared enter material slot, so with this default
     * the slot becomes null before checkAndRequestMaterial runs.
     */
    @Deprecated("")
    open val enterMaterial: AccountConfig.MaterialBean?
        get() = null

    /**
     * True when enter-skip is enabled and the shared conflict flag is set; then the three
     * callEnterMaterial wrappers return early, and onResume only restarts the enter-skip check.
     */
    private fun isRequireFixEnterConflict(): Boolean {
        return (wwkk.material().enterSkip().isEnable
                && wwkk.material().isFixEnterConflict)
    }

    /**
     * Supplies the ad space for the enter-skip counter; when it is null, setAdSpace is not called.
     */
    open val enterSkipMateril: AccountConfig.MaterialBean?
        get() {
            return wwkk.account().material?.enterskip
        }

    abstract val isEnterMaterialMaterialEnable: Boolean

    /**
     * Copied into the shared enter-skip isEnable in onCreate; onResume reads this property
     * directly, while onDestroy reads the shared flag.
     */
    abstract val isEnterSkipMaterialEnable: Boolean

    open val isFixEnterConflict: Boolean
        get() = true

    /**
     * Elapsed-realtime stamp of the latest request; recordMaterialSplashTime subtracts it from the
     * current time.
     */
    private var mMaterialRequestTime = 0L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EnterMaterialTracker.extraData[StringFog.decrypt("")] = System.currentTimeMillis()
        if (isEnterMaterialMaterialEnable) {
            // A maxLoadTime of -1 posts no hard timeout, so only the min timer and a request
            // callback can end the wait.
            if (maxLoadTime() != -1L) {
                EnterMaterialTracker.extraData[StringFog.decrypt("")] = System.currentTimeMillis()
                mHandler.postDelayed(mTimeOutRunnable, maxLoadTime())
            }
            mHandler.postDelayed(mMinTimeOutRunnable, minLoadTime())
            val armadaMgr: IArmadaManager = Fluyt.getArmadaManager()
            // A backup config for the current enter material's davinciId lets the request start
            // immediately; otherwise it waits for a valid token. The !! throws if the slot is null
            // here.
            val hasLocalMaterial = armadaMgr.hasBackupMaterialConfig(
                wwkk.material().enter().material!!.davinciId
            )
            if (hasLocalMaterial) {
                requestEnterMaterial()
            } else {
                TokenProvider.tokenVaildAction(mTokenValidCallBack)
            }
        } else {
            // On the disabled path there is no request; after minLoadTime the runnable sets
            // isOverDisableMinTime and dispatches.
            mHandler.postDelayed(mEnterDisableMinTimeOutRunnable, minLoadTime())
        }
        wwkk.material().enterSkip().isEnable = isEnterSkipMaterialEnable
        wwkk.material().isFixEnterConflict = isFixEnterConflict
        if (wwkk.material().enterSkip().isEnable) {
            // A finish while paused is dropped; onResume later posts mEnterSkipResumeRunnable
            // instead.
            SplashCounterMaterial.INSTANCE.init(this, object : OnFinishListener {
                override fun onFinish() {
                    if (!mIsPaused) {
                        mIsEnterSkipFinish = true
                        dispatchStartEvent()
                    }
                }
            })
            val material = enterSkipMateril
            if (material != null) {
                SplashCounterMaterial.INSTANCE.setAdSpace(material.davinciId)
            }
            // The counter view replaces the layout, so a subclass calling setContentView after
            // super.onCreate would replace it in turn.
            setContentView(SplashCounterMaterial.INSTANCE.getView())
        }
    }

    private fun requestEnterMaterial() {
        mMaterialRequestTime = SystemClock.elapsedRealtime()
        wwkk.material().enter().material = enterMaterial
        // Both callbacks store the result first so the min timer can dispatch it later. Example
        // with a 2000 ms minimum: a success at 800 ms only sets mLoadResult, and at 2000 ms
        // mMinTimeOutRunnable cancels the timeout and dispatches. A success at 3000 ms dispatches
        // at once.
        wwkk.material().enter().requestCallback =
            object : AbstractWKBaseMaterial.SimpleCallback() {
                override fun onSuccess() {
                    mLoadResult = RESULT_REQUEST_SUCCESS
                    // After a timeout, mTimeOutRunnable has already logged its own entry and
                    // detached this callback.
                    if (!isTimeOut) {
                        recordMaterialSplashTime(StringFog.decrypt(""))
                    }
                    if (isOverMinTime) {
                        if (!isTimeOut) {
                            mHandler.removeCallbacks(mTimeOutRunnable)
                            dispatchStartEvent()
                        }
                    }
                }

                override fun onFail() {
                    mLoadResult = RESULT_REQUEST_FAIL
                    if (!isTimeOut) {
                        recordMaterialSplashTime(StringFog.decrypt(""))
                    }
                    if (isOverMinTime) {
                        if (!isTimeOut) {
                            mHandler.removeCallbacks(mTimeOutRunnable)
                            dispatchStartEvent()
                        }
                    }
                }
            }
        wwkk.material().enter().checkAndRequestMaterial()
    }

    /**
     * Logs the milliseconds since mMaterialRequestTime together with a result label under
     * MATERIAL_SPLASH_TIME.
     */
    private fun recordMaterialSplashTime(result: String) {
        //广告耗时
        val dpMap: MutableMap<String, Any> = HashMap()
        val endTime = SystemClock.elapsedRealtime()
        val spaceTime = endTime - mMaterialRequestTime
        dpMap[StringFog.decrypt("")] = (spaceTime)
        dpMap[StringFog.decrypt("")] = (result)
        wwkk.dp().record(DPConst.MATERIAL_SPLASH_TIME, dpMap.toMutableMap())
    }

    override fun onResume() {
        super.onResume()
        // Acts only when returning from a pause; the first resume after onCreate finds mIsPaused
        // false and changes nothing.
        if (mIsPaused) {
            mIsPaused = false
            // 需要修复冲突时只重新检测 EnterSkip
            if (isEnterSkipMaterialEnable && isRequireFixEnterConflict()) {
                mHandler.removeCallbacks(mEnterSkipResumeRunnable)
                mHandler.postDelayed(mEnterSkipResumeRunnable, 1000)
                return
            }
            else if (isEnterSkipMaterialEnable && !isRequireFixEnterConflict()) {
                mHandler.removeCallbacks(mEnterSkipResumeRunnable)
                mHandler.postDelayed(mEnterSkipResumeRunnable, 1000)
            }
            // After a pause, the flags are reset and the timers are reposted at a fixed 1000 ms.
            // With no result yet, the min runnable runs first and does nothing, then the timeout
            // dispatches a failure about one second after resume.
            if (!isEnterMaterialMaterialEnable) {
                isOverDisableMinTime = false
                mHandler.removeCallbacks(mEnterDisableMinTimeOutRunnable)
                mHandler.postDelayed(mEnterDisableMinTimeOutRunnable, 1000)
            } else {
                isTimeOut = false
                isOverMinTime = false
                mHandler.removeCallbacks(mMinTimeOutRunnable)
                mHandler.postDelayed(mMinTimeOutRunnable, 1000)
                mHandler.removeCallbacks(mTimeOutRunnable)
                mHandler.postDelayed(mTimeOutRunnable, 1000)
            }
        }
    }

    /**
     * 根据当前状态分发 EnterSkip 完成及 Enter 素材结果的回调
     */
    private fun dispatchStartEvent() {
        // Nothing is dispatched while paused; onResume reposts the timers so the outcome is tried
        // again.
        if (mIsPaused) {
            return
        }
        // The enter-skip finish is consumed before the material outcome, so it fires once for each
        // finish.
        if (mIsEnterSkipFinish) {
            mIsEnterSkipFinish = false
            onEnterSkipFinish()
        }
        // Order of precedence: a known result after the minimum time, then a timeout, then the
        // disabled path. Example: at 5000 ms with mLoadResult still RESULT_NONE, the first two
        // branches fail and isTimeOut selects the failure hook.
        if (isOverMinTime && mLoadResult == RESULT_REQUEST_SUCCESS) {
            callEnterMaterialRequestSuccess()
        } else if (isOverMinTime && mLoadResult == RESULT_REQUEST_FAIL) {
            callEnterMaterialRequestFail()
        } else if (isTimeOut) {
            callEnterMaterialRequestFail()
        } else if (isOverDisableMinTime) {
            callEnterMaterialDisableMinTimeout()
        }
    }


    open fun onEnterSkipFinish() {
    }

    open fun minLoadTime(): Long {
        return 2000L
    }

    /**
     * Returning -1 suppresses the hard timeout posted in onCreate.
     */
    open fun maxLoadTime(): Long {
        return 5000L
    }

    override fun onPause() {
        super.onPause()
        // This flag stops dispatchStartEvent and the enter-skip runnables until onResume clears
        // it.
        mIsPaused = true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isEnterMaterialMaterialEnable) {
            wwkk.material().enter().requestCallback = null
        }
        // The token callback is removed only when the enter material reports no backup config.
        if (!wwkk.material().enter().hasBackupConfig()) {
            TokenProvider.removeTokenValidAction(mTokenValidCallBack)
        }
        if (wwkk.material().enterSkip().isEnable) {
            wwkk.material().enterSkip().onFinishListener = null
            // Clears the counter's listener, then caches the enter-skip material.
            wwkk.material().enterSkip().cacheMaterial()
        }
    }

    /*
    可以开始展示Enter素材
     */
    private fun callEnterMaterialRequestSuccess() {
        if (isRequireFixEnterConflict()) {
            return
        }
        enterMaterialRequestSuccess()
    }

    /*
     请求Enter素材失败
    */
    private fun callEnterMaterialRequestFail() {
        if (isRequireFixEnterConflict()) {
            return
        }
        enterMaterialRequestFail()
    }

    /*
    处理disable  min timeout
     */
    private fun callEnterMaterialDisableMinTimeout() {
        if (isRequireFixEnterConflict()) {
            return
        }
        enterMaterialDisableMinTimeOut()
    }

    open fun enterMaterialRequestSuccess() {}

    open fun enterMaterialRequestFail() {}

    /*
    关闭Enter  Material 在min_time 的时候进入此回调
     */
    open fun enterMaterialDisableMinTimeOut() {}


    /**
     * Set only by the disabled-path runnable and cleared again in onResume.
     */
    private var isOverDisableMinTime = false

    private var isOverMinTime = false

    /**
     * Set by mTimeOutRunnable; it blocks a late success or failure from dispatching a second time.
     */
    private var isTimeOut = false


    private var mIsPaused = false

    /*
        素材加载结果分为3种状态
        RESULT_NONE                 : 既没有成功，也没有失败
        RESULT_REQUEST_SUCCESS      : 素材加载成功
        RESULT_REQUEST_FAIL         : 素材加载失败
        */
    private var mLoadResult = RESULT_NONE

    /**
     * Set when the counter finishes while not paused, and cleared by dispatchStartEvent.
     */
    private var mIsEnterSkipFinish = false

    /**
     * Posted one second after a resume; it calls onEnterSkipFinish directly without going through
     * dispatchStartEvent, unless the activity is paused again.
     */
    private val mEnterSkipResumeRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mIsPaused) {
                return
            }
            onEnterSkipFinish()
        }
    }

    private val mEnterDisableMinTimeOutRunnable: Runnable = object : Runnable {
        override fun run() {
            isOverDisableMinTime = true
            dispatchStartEvent()
        }

    }

    /**
     * Marks the timeout, logs it and detaches the request callback so later results are ignored,
     * then dispatches the failure. Last, it flags the tracker and, if the tracker has not sent and
     * optional usage is enabled, records its data through recordNoFireBase.
     */
    private val mTimeOutRunnable: Runnable = object : Runnable {
        override fun run() {
            isTimeOut = true
            recordMaterialSplashTime(StringFog.decrypt(""))
            wwkk.material().enter().requestCallback = null
            dispatchStartEvent()
            EnterMaterialTracker.timeout = true
            if (!EnterMaterialTracker.sent) {
                val dpRecord =
                    WKBaseFluytAssist().optionalUsageEnabled()
                if (dpRecord) {
                    wwkk.dp().recordNoFireBase(
                        EnterMaterialTracker.dataPath,
                        EnterMaterialTracker.toDataMap()
                    )
                }
            }
        }
    }

    /**
     * Dispatches only if a result has already arrived, cancelling the max timer; with no result
     * yet, the callback or the timeout finishes later.
     */
    private val mMinTimeOutRunnable: Runnable = object : Runnable {
        override fun run() {
            isOverMinTime = true
            if (mLoadResult == RESULT_REQUEST_SUCCESS) {
                mHandler.removeCallbacks(mTimeOutRunnable)
                dispatchStartEvent()
            } else if (mLoadResult == RESULT_REQUEST_FAIL) {
                mHandler.removeCallbacks(mTimeOutRunnable)
                dispatchStartEvent()
            }
        }

    }

    companion object {
        /**
         * -1 means neither request callback has fired yet.
         */
        var RESULT_NONE = -1
            private set
        private const val RESULT_REQUEST_SUCCESS = 0
        private var RESULT_REQUEST_FAIL = 1
    }

}
