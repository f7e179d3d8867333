/*
 * onMaterialClose has an empty body, so a close event does nothing here.
 */
package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.OnMaterialCloseListener

/**
 * 调用方未传关闭监听时的默认监听
 */
class IncentiveCloseListener : OnMaterialCloseListener {
    override fun onMaterialClose() {
    }
}
