package com.dorvitec.business

import com.dorvitec.business.func.firebase.dynamiclink.DynamicLinkManager
import com.dorvitec.business.func.record.dp.DPManager

object AppServices {

    fun isDebug(): Boolean = wwkk.isDebug()

    fun log(tag: String, msg: String) {
        wwkk.log(tag, msg)
    }

    fun dp(): DPManager = wwkk.dp()

    object Ext {
        internal var dynamicLinkManager: DynamicLinkManager? = null
            private set

        fun setDynamicLinkManager(m: DynamicLinkManager) {
            dynamicLinkManager = m
        }
    }
}
