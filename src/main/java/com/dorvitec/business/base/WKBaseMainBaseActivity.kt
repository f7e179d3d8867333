/*
 * Gives a main screen enter and exit materials: the enter material is shown once on the first
 * resume unless enter-skip already showed it, and the exit material is loaded after a delay on
 * resume and shown on back press. onCreate stores the exit material and a creation time, and
 * showExitMaterial passes the time since creation in the exit dpMap. Listeners set by
 * showEnterMaterial are cleared in onDestroy. Touch events also go to the anti-cheat helper when
 * it exists.
 */
package com.dorvitec.business.base

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.dorvitec.business.wwkk
import com.dorvitec.business.atc.AntiCheatHelper
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.func.material.exit.WKBaseExitProgressActivity
import com.dorvitec.business.func.record.dp.DPConst

abstract class WKBaseMainBaseActivity : WKBaseActivity() {


    /**
     * Reference point for the time since creation that showExitMaterial reports.
     */
    private var mCreateTime = 0L
    /**
     * Makes the enter-material attempt happen only on the first resume of this instance.
     */
    private var mNeedEnterMaterial = true

    /**
     * Assigned to the shared exit slot in onCreate, and only when exit material is enabled.
     */
    @Deprecated("")
    protected open fun exitMaterial(): AccountConfig.MaterialBean? {
        return wwkk.account().material?.exit
    }

    abstract fun isEnterMaterialEnable(): Boolean

    abstract fun isExitMaterialEnable(): Boolean

    open fun isAutoShowEnterMaterial(): Boolean {
        return true
    }

    open fun isAutoShowExitMaterial(): Boolean {
        return true
    }

    override fun onBackPressed() {
        wwkk.dp().record(DPConst.APP_EXIT)
        // super.onBackPressed still runs after this, whether or not the exit activity was started.
        if (isExitMaterialEnable() && isAutoShowExitMaterial()) {
            showExitMaterial()
        }
        super.onBackPressed()
    }

    /**
     * Returns true only when WKBaseExitProgressActivity was started. Example: cached material with
     * a non-success check returns false and only records a pv or should-show event.
     */
    fun showExitMaterial(): Boolean {
        val time = SystemClock.elapsedRealtime() - mCreateTime
        val extra: MutableMap<String, Any> = HashMap()
        extra[StringFog.decrypt("")] = time
        wwkk.material().exit().dpMap = extra
        val isCacheExitMaterial = wwkk.material().exit().isCacheMaterial
        val check = wwkk.material().exit().canLoadAd()
        val isShowInterstitialScreen = isCacheExitMaterial && FluytManager.CHECK_SHOW_STATUS_SUCCESS == check
        if (isShowInterstitialScreen) {
            WKBaseExitProgressActivity.start(this)
        } else {
            wwkk.material().exit().recordFeaturePvOrShouldShow()
        }
        return isShowInterstitialScreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isExitMaterialEnable()) {
            wwkk.material().exit().material = exitMaterial()
        }
        mCreateTime = SystemClock.elapsedRealtime()
    }

    fun showEnterMaterial() {
        if (isEnterMaterialEnable()) {
            wwkk.material().enter().closeListener =
                OnMaterialCloseListener { enterMaterialClose() }
            wwkk.material().enter().clickListener =
                OnMaterialClickListener { enterMaterialClick() }
            wwkk.material().enter().showCallback = object : AbstractWKBaseMaterial.SimpleCallback() {
                override fun onSuccess() {
                    enterMaterialShowSuccess()
                }

                override fun onFail() {
                    enterMaterialShowFail()
                }
            }
            wwkk.material().enter().checkAndShowMaterial()
        }
    }

    /**
     * 关闭素材
     */
    open fun enterMaterialClose() {}
    open fun enterMaterialClick() {}

    /**
     * 素材展示失败
     */
    open fun enterMaterialShowFail() {}

    open fun enterMaterialShowSuccess() {}

    override fun onResume() {
        super.onResume()
        if (mNeedEnterMaterial) {
            mNeedEnterMaterial = false
            // 启动页未显示 Enter 素材时才会尝试显示广告
            val isEnterSkipMaterialShowing = (wwkk.material().enterSkip()
                .isEnable
                    && wwkk.material().enterSkip().isShownEnterMaterial)
            if (isAutoShowEnterMaterial() && !isEnterSkipMaterialShowing) {
                showEnterMaterial()
            }
        }
        if (isExitMaterialEnable()) {
            // Each resume schedules an exit request after exitMaterialDelayLoadtime ms, 3000 by
            // default, unless the material is already cached.
            if (!wwkk.material().exit().isCacheMaterial) {
                wwkk.material().exit().checkAndRequestDelay(exitMaterialDelayLoadtime().toLong())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isEnterMaterialEnable()) {
            wwkk.material().enter().showCallback = null
            wwkk.material().enter().clickListener = null
            wwkk.material().enter().closeListener = null
            // The listeners are cleared before the shown material is destroyed.
            wwkk.material().enter().destroyShownMaterial()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val instance = AntiCheatHelper.get()
        if (instance != null) {
            instance.collectMainPageInfo(ev)
        }
        // An IllegalArgumentException from the super dispatch leaves ret at false, as if the event
        // was not handled.
        var ret = false
        try {
            ret = super.dispatchTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
        }
        return ret
    }

    protected open fun exitMaterialDelayLoadtime(): Int {
        return 3000
    }
}
