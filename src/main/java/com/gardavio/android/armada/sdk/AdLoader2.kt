/*
 * Loads embedded ads through the inherited collectCoreLoads and, once the remote config is parsed,
 * tells each capped cache whether to preload images. StripMaterial2 results are wrapped in
 * StripMaterial, EmbeddedMaterialAd results pass through unchanged, and results of any other type
 * are dropped. scheduleShow is loadAds with the default priority.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.StripMaterial
import com.gardavio.android.armada.core.StripMaterial2
import com.gardavio.android.armada.http.AdConfig2 as RemoteConfig
import com.gardavio.android.armada.loader.CappedLoader
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.ConfigStore

/**
 * 广告加载器
 *
 */
internal open class AdLoader2(adConfig: AdConfig2) : MaterialManager2(adConfig) {

    /**
     * Taken from the ad config and used as the default priority argument of loadAds.
     */
    override val loaderPriority: Int
        get() = adConfig.priority

    override fun onConfigParsed(config: RemoteConfig?) {
        // 本地模式下读取本地的图片预加载配置，否则以下发的配置为准
        val preloadImage = if (requestGate.isSdkEnabled) {
            ConfigStore.getImagePreloadEnabled(adConfig.placementId)
        } else {
            // A null remote config counts as no image preloading.
            config != null && config.isPreloadImage
        }
        // Only caches that are CappedLoader are finished here; other caches do not receive the
        // parsed flag.
        adCaches.forEach {
            if (it is CappedLoader) {
                it.finishLoad(preloadImage)
            }
        }
    }

    fun loadAds(context: Context, priority: Int = loaderPriority): List<EmbeddedMaterialAd> {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.info(adConfig, StringFog.decrypt("") + priority + StringFog.decrypt(""))
        }
        val result: List<BaseMaterial> = super.collectCoreLoads(context, priority)
        val temp: MutableList<BaseMaterial> = mutableListOf()
        // Result order is kept, and items of unmatched types are skipped, so the returned list can
        // be shorter than result.
        result.forEach {
            var m: BaseMaterial? = null
            if (it is EmbeddedMaterialAd) {
                m = it
            } else if (it is StripMaterial2) {
                m = StripMaterial(it)
            }
            if (m != null) {
                temp.add(m)
            }
        }
        return temp as MutableList<EmbeddedMaterialAd>
    }

    /**
     * 按默认数量加载广告
     *
     * @param context    上下文环境
     */
    fun scheduleShow(context: Context): List<EmbeddedMaterialAd> {
        return loadAds(context)
    }
}
