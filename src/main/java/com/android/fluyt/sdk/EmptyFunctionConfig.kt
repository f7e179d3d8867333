/*
 * An IFunctionConfig with no content: its three String getters return null and getConfigErrorCode
 * returns 0.
 */
package com.android.fluyt.sdk

import com.gardavio.android.armada.api.IFunctionConfig

internal class EmptyFunctionConfig : IFunctionConfig {
    override fun getFunctionConfig(): String? {
        return null
    }

    override fun getReferrer(): String? {
        return null
    }

    override fun getVersion(): String? {
        return null
    }

    override fun getConfigErrorCode(): Int {
        return 0
    }
}
