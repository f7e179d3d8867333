/*
 * Base class through which a server locator gets its context and server addresses. All debug hooks
 * default to false or null, so subclasses only have to implement getContext and getServerAddress.
 */
package com.dorvitec.business.locating

import android.content.Context

abstract class AbsServerLocatorAssist {
    abstract fun getContext(): Context

    /**
     * 是否是debug模式
     */
    open fun isDebugMode(): Boolean = false

    /**
     * Returning null means no debug value is given, as with the other debug getters.
     */
    open fun getDebugServerRegion(): Int? = null

    open fun getDebugMnc(): String? = null

    open fun getDebugLocale(): String? = null

    open fun getDebugServerPort(region: Region, secure: Boolean): Int? = null

    open fun getDebugServerAddress(region: Region): String? = null

    open fun getDebugCloudInputServerAddress(region: Region): String? = null

    open fun getDebugCDNServerAddress(region: Region): String? = null

    open fun getDebugStaticServerAddress(region: Region): String? = null

    abstract fun getServerAddress(region: Region): IServerAddress?
}
