/*
 * Requests one ad through the inherited collectCoreLoads and returns it only when the first result
 * is an IncentiveMaterial.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.core.BaseMaterial
import com.gardavio.android.armada.core.IncentiveMaterial
import com.gardavio.android.armada.utility.ArmadaLog

/**
 * 单个广告加载器
 *
 */
internal class SingleAdLoader(adConfig: AdConfig2) : MaterialManager2(adConfig) {

    /**
     * 加载一个广告，不是激励物料时返回 null
     *
     * @param context    上下文环境
     */
    fun scheduleShow(context: Context): IncentiveMaterial? {
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.info(adConfig, StringFog.decrypt(""))
        }
        // Only the first entry is checked; if the list is empty or that entry is another type,
        // null is returned even when later entries exist.
        val result: List<BaseMaterial> = super.collectCoreLoads(context, 1)
        if (result.isNotEmpty()) {
            val it = result[0]
            if (it is IncentiveMaterial) {
                return it
            }
        }
        return null
    }
}
