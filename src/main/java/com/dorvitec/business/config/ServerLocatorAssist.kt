/*
 * Adapts AbsServerLocatorAssist to the app: the context defaults to the application context, and
 * each region's server address comes from wwkk.ibc().
 */
package com.dorvitec.business.config

import android.content.Context
import com.dorvitec.business.locating.AbsServerLocatorAssist
import com.dorvitec.business.locating.IServerAddress
import com.dorvitec.business.locating.Region
import com.dorvitec.business.wwkk

class ServerLocatorAssist(
    private val context: Context = wwkk.app().applicationContext
) : AbsServerLocatorAssist() {
    override fun getContext(): Context = context

    override fun getServerAddress(region: Region): IServerAddress {
        return wwkk.ibc().getServerAddress(region)
    }
}
