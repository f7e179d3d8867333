/*
 * Shows an exit popup ad through a singleton that `registerInstance` creates and hands to
 * `wwkk.Ext`. `exitMaterialShow` records a feature pageview and asks fluyt whether loading is
 * allowed. On success it either shows an unexpired cached material at once or starts a timer that
 * polls fluyt every second for a popup material. When a material is available, the timer is
 * cancelled and a message goes to a Handler, which calls `exitAdShowAction` to attach click
 * tracking, record the show, display the popup and clear the cached material.
 */
package com.dorvitec.business.func.global

import android.os.Handler
import android.os.Message
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IPopupMaterial
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class GlobalManagerImpl private constructor() : GlobalManager {

    companion object {

        /**
         * Message `what` code the timer task posts so the handler shows the popup.
         */
        const val SHOW_EXITAD_ACTION_CODE = 8888

        @Volatile
        private var instance: GlobalManagerImpl? = null

        /**
         * Double-checked locking on the volatile field builds one instance; registration with
         * `wwkk.Ext` happens on every call, including when the instance already exists.
         */
        fun registerInstance() {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = GlobalManagerImpl()
                    }
                }
            }
            wwkk.Ext.setGlobalManager(instance!!)
        }
    }

    private var exitMaterialBean: AccountConfig.MaterialBean? = null
    private var exitEventId: String? = null
    private var exitAdTimer: Timer? = null
    /**
     * Failed polls since the timer last started; reset to zero in `startExitAdTimer`.
     */
    var count = 0

    override var exitMaterial: IPopupMaterial? = null
    private val handler = MyHandler(this)

    fun startExitAdTimer() {
        wwkk.loge(StringFog.decrypt(""))
        // Any running timer is cancelled first, so only one polling task is active at a time.
        cancelExitAdTimerTask()
        exitAdTimer = Timer()
        count = 0
        // First poll after one second, then every second; with the 60-attempt cap, polling lasts
        // about one minute.
        exitAdTimer?.schedule(ExitAdTimerTask(), 1_000, 1_000)
    }

    fun cancelExitAdTimerTask() {
        exitAdTimer?.cancel()
        exitAdTimer = null
    }

    inner class ExitAdTimerTask : TimerTask() {

        override fun run() {
            // Runs on the Timer's own thread and relies on `exitMaterialBean` having been set by
            // `exitMaterialShow`.
            val exitPopup = wwkk.fluyt().fetchPopupMaterial(exitMaterialBean!!.davinciId)
            if (exitPopup != null) {
                /**
                 * 拿到exitAdMaterial 弹贴片
                 */
                wwkk.loge(StringFog.decrypt(""))
                cancelExitAdTimerTask()
                exitMaterial = exitPopup
                // Showing is left to the handler rather than done on the timer thread.
                handler.sendEmptyMessage(SHOW_EXITAD_ACTION_CODE)
                return
            }

            // Fallback for when fluyt returns nothing: a cached material that has not expired is
            // shown instead.
            if (exitMaterial != null && exitMaterial!!.isExpired.not()) {
                wwkk.loge(StringFog.decrypt(""))
                cancelExitAdTimerTask()
                handler.sendEmptyMessage(SHOW_EXITAD_ACTION_CODE)
                return
            }

            wwkk.loge("${StringFog.decrypt("")}$count${StringFog.decrypt("")}${exitMaterialBean?.davinciId}")
            count++
            // Stop polling after 60 attempts
            if (count == 60) {
                cancelExitAdTimerTask()
            }
        }

    }

    override fun exitMaterialShow(exitMaterialBean: AccountConfig.MaterialBean) {
        this.exitMaterialBean = exitMaterialBean
        try {
            // The event id is the MD5 of the token, a separator and the current time, and it links
            // the should-show, shown and click records of one attempt.
            val eventId = Utils.getStringMD5("${wwkk.getToken()}${StringFog.decrypt("")}${System.currentTimeMillis()}")
            exitEventId = eventId
            wwkk.dp().recordADFeaturePv(this.exitMaterialBean!!.davinciId)
            wwkk.fluyt().apply {
                checkCanLoad(object : FluytManager.OnCheckCanLoadCallBack {
                    override fun OnSuccess() {
                        wwkk.dp().recordADShouldShow(this@GlobalManagerImpl.exitMaterialBean!!.davinciId, eventId)
                        // With no usable cached material, polling starts; otherwise the cached one
                        // is shown at once under this event id.
                        if (exitMaterial == null || exitMaterial!!.isExpired) {
                            startExitAdTimer()
                        } else {
                            exitAdShowAction(eventId)
                        }
                    }
                    // On token failure or error, nothing is recorded and no popup is shown.
                    override fun OnTokenFail() {}
                    override fun OnError() {}
                })
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 退出广告展示
     */
    private fun exitAdShowAction(actualEventId:String? = null) {
        exitMaterial?.run {

            // When no id is passed, a fresh one is built the same way as in `exitMaterialShow`.
            val actualEventId = actualEventId?:Utils.getStringMD5("${wwkk.getToken()}${StringFog.decrypt("")}${System.currentTimeMillis()}")
            setOnMaterialClickListener {
                wwkk.dp().record(DPConst.EXIT_AD_CLICK)
                wwkk.dp().recordADClick(exitMaterialBean!!.davinciId,actualEventId)
            }
            wwkk.dp().record(DPConst.EXIT_AD_SHOW)
            wwkk.dp().recordADShown(exitMaterialBean!!.davinciId,actualEventId)
            showAsPopup()
            // Cleared after showing, so the next exit must obtain a new material.
            exitMaterial = null
        }
    }


    /**
     * Created without a looper argument, so it handles messages on the looper of the thread that
     * constructs the manager.
     */
    private class MyHandler(obj: GlobalManagerImpl) : Handler() {
        /**
         * A weak reference keeps queued messages from holding the manager alive.
         */
        private val obj: WeakReference<GlobalManagerImpl?>
        override fun handleMessage(msg: Message) {
            obj.get()?.run {
                when (msg.what) {
                    SHOW_EXITAD_ACTION_CODE -> exitAdShowAction(exitEventId)
                }
            }
        }

        init {
            this.obj = WeakReference<GlobalManagerImpl?>(obj)
        }
    }


    override fun init() {

    }

    override fun create() {
    }

    override fun destroy() {
    }


}
