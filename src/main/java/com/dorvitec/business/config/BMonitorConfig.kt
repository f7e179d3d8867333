/*
 * Supplies the performance monitor with method names to watch, and forwards its usage records to
 * the wwkk data pipeline with every key and value turned into a string.
 */
package com.dorvitec.business.config

import com.`fun`.pocket.games.StringFog
import com.space.common.performance.IMonitorConfig
import com.dorvitec.business.wwkk

class BMonitorConfig : IMonitorConfig {

    override fun getMonitorMethodList(): List<String> {
        var methodList = ArrayList<String>()
        methodList.add(StringFog.decrypt(""))
        // The manifest package is appended only when the account reports one.
        wwkk.account().manifestPkg?.let {
            methodList.add(it)
        }
        return methodList
    }

    override fun recordUsage(
        key: String,
        perfData: Map<*, *>
    ) {
        val data = HashMap<String, Any>()
        perfData.forEach { (k, v) ->
            data[k.toString()] = v.toString()
        }
        wwkk.dp().recordNoFireBase(
            key,
            data
        )
    }
}
