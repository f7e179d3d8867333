/*
 * Adapts IUtility to the sampling IServer interface, reading the server URL and token from the
 * utility on each call.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.sampling.api.IServer

class ServerInfoProvider constructor(private val utility: IUtility) : IServer {

    override fun getServerAddress(): String {
        return utility.serverUrl
    }

    override fun getAuthToken(): String {
        return utility.token
    }
}
