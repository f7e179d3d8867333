/*
 * Intercepts uncaught exceptions and reports each one through the data collector before deciding
 * whether to pass it on. A non-OOM exception off the main thread whose stack has app frames but no
 * SDK frames is swallowed, up to maxCaughtExceptions times. Each swallow also calls block() on
 * four objects, and the first swallow registers callbacks that report activity resumes and pauses.
 * All other exceptions, including matching ones over the cap, reach the handler that was default
 * at construction after a crash record is sent. An OutOfMemoryError also gets a memory record
 * first.
 */
package com.gardavio.android.armada.impl

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IArmadaDataCollector
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 专门负责拦截以及处理异常的Handler.
 */
internal class CrashHandler(context: Context, private val dataCollector: IArmadaDataCollector) :
    Thread.UncaughtExceptionHandler {

    /**
     * The application context is stored; lifecycle callbacks are registered only if it is an
     * Application.
     */
    private val appContext = context.applicationContext
    /** The default handler that uncaught exceptions are delegated to */
    private val defaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Counts swallowed exceptions for the life of this handler, and the value is mirrored into
     * ExceptionTrack and attached to crash and activity records.
     */
    private var caughtExceptionCount = 0

    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Main-thread exceptions skip interception and go straight to the default path, while an
        // OutOfMemoryError on any thread only adds a memory record.
        if (Looper.getMainLooper().thread.id != t.id && e.javaClass != OutOfMemoryError::class.java) {
            //===step 1) 差异处理Throwable===
            var isApp = false
            var isSdk = false
            // Every frame is checked, and for each frame the first matching prefix wins, so a
            // prefix that decrypts empty disables its own branch.
            e.stackTrace.forEach {
                val clzName = it.className
                when {
                    StringFog.decrypt("").isNotEmpty() && clzName.startsWith(StringFog.decrypt("")) -> isApp = true
                    StringFog.decrypt("").isNotEmpty() && clzName.startsWith(StringFog.decrypt("")) -> isSdk = true
                }
            }

            // Only stacks with app frames and no SDK frames are considered, e.g. a stack that
            // touches both is passed on.
            if (isApp && !isSdk) {
                //===step 2) 只处理应用异常, 非Sdk异常 ===
                if (caughtExceptionCount < maxCaughtExceptions) {
                    // The count is incremented before recording, so the 10th swallowed exception
                    // is recorded with count 10 and the 11th falls through.
                    caughtExceptionCount++
                    //监听Activity的声明周期
                    registerLifecycleCallbacks()
                    //异常Track
                    ExceptionTrack.caughtExceptionCount = caughtExceptionCount
                    val crashInfo = buildCrashInfo(t, e)
                    crashInfo[StringFog.decrypt("")] = ExceptionTrack.processId
                    crashInfo[StringFog.decrypt("")] = caughtExceptionCount
                    crashInfo[StringFog.decrypt("")] = true
                    dataCollector.recordInternalData(StringFog.decrypt(""), crashInfo)
                    // Returning here means the previously installed handler is never called for
                    // this exception.
                    return
                }
                //超过捕获次数上限, 不再拦截
                val crashInfo = buildCrashInfo(t, e)
                // Over the cap the same record is sent with the flag false, and execution then
                // continues below, so this exception produces two records.
                crashInfo[StringFog.decrypt("")] = ExceptionTrack.processId
                crashInfo[StringFog.decrypt("")] = caughtExceptionCount
                crashInfo[StringFog.decrypt("")] = false
                dataCollector.recordInternalData(StringFog.decrypt(""), crashInfo)
            }
        } else if (e.javaClass == OutOfMemoryError::class.java) {
            //OOM记录内存相关信息
            recordLowMemory(t, e)
        }
        //未拦截的异常, 交给默认Handler处理
        val crashInfo = buildCrashInfo(t, e)
        // This record is sent for every exception not swallowed above, just before delegation.
        dataCollector.recordInternalData(StringFog.decrypt(""), crashInfo)
        // If no default handler existed at construction, nothing more happens.
        defaultHandler?.uncaughtException(t, e)
    }

    /**
     * Gathers device make, model, OS release, exception class, thread name, full stack trace text
     * and process CPU time in milliseconds into a new map that callers extend.
     */
    private fun buildCrashInfo(t: Thread, e: Throwable): MutableMap<String, Any> {
        //===step1) 基础信息记录===
        val crashInfo: MutableMap<String, Any> = HashMap()
        crashInfo[StringFog.decrypt("")] = Build.MANUFACTURER
        crashInfo[StringFog.decrypt("")] = Build.MODEL
        crashInfo[StringFog.decrypt("")] = Build.VERSION.RELEASE
        crashInfo[StringFog.decrypt("")] = e.javaClass.name
        crashInfo[StringFog.decrypt("")] = t.name
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        crashInfo[StringFog.decrypt("")] = sw.toString()
        crashInfo[StringFog.decrypt("")] = Process.getElapsedCpuTime()
        return crashInfo
    }

    /**
     * Builds one activity record holding the class name, process id, current swallow count and the
     * given state label.
     */
    private fun collectActivityInfo(activity: Activity, state: String): MutableMap<String, Any> {
        val aInfo: MutableMap<String, Any> = HashMap()
        aInfo[StringFog.decrypt("")] = activity.javaClass.name
        aInfo[StringFog.decrypt("")] = ExceptionTrack.processId
        aInfo[StringFog.decrypt("")] = caughtExceptionCount
        aInfo[StringFog.decrypt("")] = state

        return aInfo
    }

    private fun registerLifecycleCallbacks() {
        // These block calls run on every swallowed exception, not only the first.
        EbLDTP.am.block()
        StrLDTP.am.block()
        PpLDTP.am.block()
        IcLDTP.adm.block()

        // The callbacks are created once, so later calls never register a second listener.
        if (null == lifecycleCallbacks && appContext is Application) {
            lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                }

                // Only resume and pause are reported; the other callbacks do nothing.
                override fun onActivityResumed(activity: Activity) {
                    val aInfo: MutableMap<String, Any> =
                        collectActivityInfo(activity, StringFog.decrypt(""))
                    dataCollector.recordInternalData(StringFog.decrypt(""), aInfo)
                }

                override fun onActivityPaused(activity: Activity) {
                    val aInfo: MutableMap<String, Any> =
                        collectActivityInfo(activity, StringFog.decrypt(""))
                    dataCollector.recordInternalData(StringFog.decrypt(""), aInfo)
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

            }

            (appContext as Application).registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    /**
     * Extends the crash record with the OOM count, the time since the previous OOM and this
     * process's total PSS.
     */
    private fun recordLowMemory(t: Thread, e: Throwable) {
        val oomInfo: MutableMap<String, Any> = buildCrashInfo(t, e)
        //===step2) 采集OOM的相关信息===
        //OOM的次数
        oomInfo[StringFog.decrypt("")] = ExceptionTrack.lowMemoryCount
        //距离上次OOM的间隔
        // 若没有上次OOM, 记录-1
        val last = ExceptionTrack.lastLowMemoryTime
        // Uses elapsedRealtime, so lastLowMemoryTime must come from the same clock, e.g. last =
        // 5000 and now = 65000 gives 60000 ms.
        val interval: Long =
            if (last > 0) {
                SystemClock.elapsedRealtime() - last
            } else {
                -1L
            }
        oomInfo[StringFog.decrypt("")] = interval
        //当前进程的PSS内存总量
        val mPid = Process.myPid()
        val ams =
            appContext.getSystemService(StringFog.decrypt("")) as ActivityManager?
        if (null != ams) {
            // Only this process is queried, so at most one entry comes back, and its totalPss is
            // in kilobytes.
            val infos: Array<Debug.MemoryInfo> = ams.getProcessMemoryInfo(intArrayOf(mPid))
            if (infos.isNotEmpty()) {
                oomInfo[StringFog.decrypt("")] = infos[0].totalPss
            }
        }

        dataCollector.recordInternalData(StringFog.decrypt(""), oomInfo)
    }

    companion object {
        /**
         * Cap on swallowed exceptions for each handler instance.
         */
        private var maxCaughtExceptions = 10
    }

}
