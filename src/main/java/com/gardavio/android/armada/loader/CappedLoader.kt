/*
 * Wraps loaded MaterialImpl objects in EmbeddedMaterialAd entries and drops any whose title is
 * already in materialQueue. Each kept entry gets its request metadata stamped and is recorded with
 * the corpse collector before it is queued. mWaitingEcpm starts false and is set only by
 * finishLoad. reportReady fires only if finishLoad(true) came before addMaterial and the device
 * check passes. Extra weight counts only for one loader type name.
 */
package com.gardavio.android.armada.loader

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.impl.LoadImpl
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdConfig2
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.DeviceUtil
import com.gardavio.android.armada.utility.TimeUtil

internal class CappedLoader(
    adConfig: AdConfig2,
    loadImpl: LoadImpl,
    placementTag: String?,
    index: Int
) : MaterialLoader(adConfig, loadImpl, placementTag, index) {

    /**
     * Gates canShow. It stays false until finishLoad(true) is called.
     */
    protected var mWaitingEcpm: Boolean = false

    private val adId: Int = adConfig.capacity

    override fun getAdId(): Int = adId

    override fun buildMaterialEntry(materialImpl: MaterialImpl): BaseMaterial {
        return EmbeddedMaterialAd(adConfig, materialImpl, timeOut, adLoadIndex)
    }

    override fun addMaterial(materialImpl: MaterialImpl): Boolean {
        // Builds the entry directly, with the same type and arguments that buildMaterialEntry
        // uses.
        val ad = EmbeddedMaterialAd(adConfig, materialImpl, timeOut, adLoadIndex)
        // 广告去重逻辑
        val adTitle = ad.title
        if (adTitle != null) {
            for (poolAd in materialQueue) {
                // The cast requires every queued item to be an EmbeddedMaterialAd, otherwise it
                // throws ClassCastException. On a title match, the new impl is destroyed and the
                // caller gets false. A null title skips this check entirely.
                if (adTitle == (poolAd as EmbeddedMaterialAd).title) {
                    materialImpl.destroy()
                    return false
                }
            }
        }
        // Must be set before the addRecord call below, which passes ad.requestTime as the response
        // time.
        ad.requestTime = TimeUtil.now()
        ad.placementId = placementId
        ad.loaderType = loaderType2
        ad.sspExtra = placementTag
        ad.requestType = requestType
        ad.extraParams = extraParams

        loadImpl.getRequestMsg()?.let {
            ad.updateRequestState(it)
        }

        // A null sHostContext makes canShow false, so no ready report is sent.
        if (canShow(ArmadaManager.sHostContext)) {
            ad.reportReady()
        }
        // uniqueKey is replaced only when searchId is non-null. It must be set before addRecord
        // reads it.
        materialImpl.searchId?.let {
            ad.uniqueKey = it
        }
        // 为Corpse 收集数据
        val placementId = getPlacementOrAdIdOrNorFill()
        // The record is skipped when the id is null or when corpseCollector is null.
        if (null != placementId) {
            ArmadaManager.getInstance().corpseCollector
                ?.addRecord(
                    adConfig.id,
                    placementId,
                    ad.uniqueKey,
                    requestStartTime, ad.requestTime
                )
        }
        materialQueue.add(ad)
        return true
    }

    fun finishLoad(waitingEcpm: Boolean) {
        mWaitingEcpm = waitingEcpm
    }

    fun canShow(context: Context?): Boolean {
        // All three must hold: the context is non-null, finishLoad(true) has run, and the device
        // is either special or on Wi-Fi.
        return context != null && mWaitingEcpm &&
            (DeviceUtil.isSpecialDevice(context) || DeviceUtil.isWifiConnected(context))
    }

    override fun getExtraWeight(): Int {
        // Only one loader type contributes extra weight
        return if (StringFog.decrypt("") == loaderType2.typeName) {
            materialQueue.count { !it.isExpired() }.also {
                destroy()
            }
        } else {
            0
        }
    }
}
