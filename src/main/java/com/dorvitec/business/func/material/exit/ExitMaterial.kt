/*
 * Holds the single exit-ad placement. It lazily resolves its material config from the account and
 * builds the reporting map for each event. It also supplies an optional fragment that the exit
 * screen embeds. Delayed requests are posted on one shared Handler, and a direct request or
 * auto-request cancels any pending delayed check, so the two never run back to back.
 * getExitFragment returns null until a provider has been set.
 */
package com.dorvitec.business.func.material.exit

import android.os.Handler
import androidx.fragment.app.Fragment
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.base.AccountConfig.MaterialBean
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class ExitMaterial private constructor() : AbstractWKBaseMaterial() {
    internal var isEnable = false
    internal var countDownMillis = 1500L
    private var mExitFragmentProvider: ExitFragmentProvider? = null

    companion object {
        val instance: ExitMaterial
        private val mHandler = Handler()

        init {
            instance = ExitMaterial()
        }
    }

    override var material: MaterialBean? = null
        get() {
            // Resolved once: the account's exit config if present, else a new MaterialBean with a
            // fixed type. Later reads reuse the cached value even if the account config changes.
            if (field == null) {
                if (wwkk.account().material?.exit != null) {
                    field = wwkk.account().material?.exit
                } else {
                    field = MaterialBean()
                    field!!.type = StringFog.decrypt("")
                }
            }
            return field
        }

    override var dpMap: MutableMap<String, Any>
        get() {
        val map = HashMap<String, Any>()
        map[MATERIAL_TYPE] = StringFog.decrypt("")
        if (wwkk.material().enter().isShownMaterial) {
            map[StringFog.decrypt("")] = StringFog.decrypt("")
        } else {
            map[StringFog.decrypt("")] = StringFog.decrypt("")
        }
        if (mUsageMap != null) {
            map.putAll(mUsageMap!!)
        }
        return map
    }
        set(map) {
            super.dpMap = map
        }

    internal fun getExitFragment() =
        mExitFragmentProvider?.getExitFragment()

    override fun checkAndShowMaterialAutoRequest() {
        // Drops a pending delayed check so it cannot fire a second request right after this one.
        mHandler.removeCallbacks(delayRunnable)
        super.checkAndShowMaterialAutoRequest()
    }

    override fun requestMaterial(type: Int) {
        mHandler.removeCallbacks(delayRunnable)
        super.requestMaterial(type)
    }

    fun checkAndRequestDelay(delayMillis: Long) {
        mHandler.postDelayed(delayRunnable, delayMillis)
    }

    private val delayRunnable = Runnable {
        // Requests only when nothing is cached, so a delayed check that fires after a load has
        // finished does nothing.
        if (!isCacheMaterial()) {
            checkAndRequestMaterial()
        }
    }

    fun recordFeaturePvOrShouldShow() {
        // Always records a feature page view. A should-show event is recorded only when canLoadAd
        // returns success, tagged with an MD5 of the token, a fixed string and the current time,
        // so each call gets a fresh id.
        val davinci_id = material!!.davinciId
        wwkk.dp().recordADFeaturePv(davinci_id, dpMap)
        val canAdLoad = canLoadAd()
        //广告位唯一id
        val unityId =
            Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == canAdLoad) {
            wwkk.dp().recordADShouldShow(davinci_id, dpMap, unityId)
        }
    }

    fun setExitFragmentProvider(provider: ExitFragmentProvider) {
        mExitFragmentProvider = provider
    }

    interface ExitFragmentProvider {
        fun getExitFragment(): Fragment?
    }
}
