/*
 * Each click passes the stored material id and event id to wwkk.dp().recordADClick, with no other
 * work.
 */
package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.OnMaterialClickListener
import com.dorvitec.business.wwkk

/**
 * 调用方未传点击监听时的默认监听：记录点击
 */
class StripActualClickListener(private val materialId: Int, private val eventId: String) : OnMaterialClickListener {
    override fun onMaterialClick() {
        wwkk.dp().recordADClick(materialId, eventId)
    }
}
