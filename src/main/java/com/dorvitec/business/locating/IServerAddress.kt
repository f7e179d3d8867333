/*
 * Server address contract whose getters have defaults for both addresses and both ports; the ports
 * come from Constants, and implementers override what they need.
 */
package com.dorvitec.business.locating

interface IServerAddress {
    val serverAddress: String
        get() = ""

    val cdnServerAddress: String
        get() = ""

    val httpPort: Int
        get() = Constants.HTTP_PORT

    val httpsPort: Int
        get() = Constants.HTTPS_PORT
}
