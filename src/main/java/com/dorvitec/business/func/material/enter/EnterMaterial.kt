/*
 * Defines the enter material as a singleton AbstractWKBaseMaterial whose config is read lazily
 * from the account's enter entry. Before each request it stores the config's davinciId in
 * EnterMaterialTracker if no space is set yet, and it clears isShownMaterial, which onShowMaterial
 * sets again once something is shown. canLoadAd uses a local network and init check when the
 * armada manager reports a backup config for that id, and defers to the fluyt manager's own check
 * otherwise.
 */
package com.dorvitec.business.func.material.enter

import com.android.fluyt.sdk.Fluyt
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IPopupMaterial
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class EnterMaterial private constructor(
) : AbstractWKBaseMaterial() {
    companion object {
        @Volatile
        private var sInstance: EnterMaterial? = null

        /**
         * The initializer runs once when the companion loads, so the synchronized check is
         * evaluated a single time.
         */
        val instance: EnterMaterial = sInstance ?: synchronized(this) {
            sInstance ?: EnterMaterial().apply {
                sInstance = this
            }
        }
    }

    var isShownMaterial = false
        private set

    override var material: AccountConfig.MaterialBean? = null
        get() {
            // Caches the first non-null enter config. While the account has none, each read tries
            // the lookup again.
            if (field == null) {
                field = wwkk.account().material?.enter
            }
            return field
        }

    override var dpMap: MutableMap<String, Any>
        get() {
            // A fresh map is built on every read, with the type entry put first so a mUsageMap
            // entry with the same key overrides it. The setter writes to the parent, so this
            // getter never returns what was set.
            val map = hashMapOf<String, Any>()
            map[MATERIAL_TYPE] = StringFog.decrypt("")
            mUsageMap?.let { map.putAll(it) }
            return map
        }
        set(value) {
            super.dpMap = value
        }

    override fun checkAndRequestMaterial() {
        if (EnterMaterialTracker.getMaterialSpace() == 0) {
            // 0 means no space has been recorded yet. The !! throws if no enter config is
            // available.
            EnterMaterialTracker.setMaterialSpace(material!!.davinciId)
        }

        super.checkAndRequestMaterial()
        // Cleared after the request so each new request starts as not shown.
        isShownMaterial = false
    }

    override fun canLoadAd(): String {
        return if (hasBackupConfig()) {
            checkCanLoad()
        } else {
            wwkk.fluyt().checkCanLoadWithReason()
        }
    }

    fun hasBackupConfig(): Boolean {
        // Returns false when there is no enter config.
        return material?.run {
            Fluyt.getArmadaManager().hasBackupMaterialConfig(davinciId)
        } ?: false
    }

    private fun checkCanLoad(): String {
        var checkShowStatus = FluytManager.CHECK_SHOW_STATUS_SUCCESS
        if (!Utils.isNetworkAvailable(wwkk.app().applicationContext)) {
            checkShowStatus = FluytManager.CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE
        }
        // an unfinished initialization takes precedence over the network state
        if (wwkk.initStatus() == null || wwkk.initStatus() == wwkk.WKBaseInitStatus.NONE) {
            checkShowStatus = FluytManager.CHECK_SHOW_STATUS_WKBASE_INITIALIZING
        }
        return checkShowStatus
    }

    override fun onShowMaterial(material: IPopupMaterial) {
        super.onShowMaterial(material)
        isShownMaterial = true
    }
}
