/*
 * Holds two decoded protocol-type strings, one for HTTP and one for HTTPS.
 */
package com.dorvitec.business.net.okhttp

import com.`fun`.pocket.games.StringFog

/**
 * 网络请求常量
 */
object HttpConst {
    // 网络请求类型
    @JvmField
    val PROTOCAL_TYPE_HTTP = StringFog.decrypt("")
    @JvmField
    val PROTOCAL_TYPE_HTTPS = StringFog.decrypt("")
}
