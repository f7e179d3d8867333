/*
 * HTTP client contract: POST and GET with a map payload and a typed callback, a POST that also
 * takes a token, separate ByHttp variants of POST and GET, and a fetch by integer pid.
 */
package com.dorvitec.business.net

import com.dorvitec.business.net.okhttp.HttpClientCallback

interface HttpManager {
    fun post(url: String, payload: Map<String, Any>, callback: HttpClientCallback<*>)

    fun post(url: String, payload: Map<String, Any>, token: String, callback: HttpClientCallback<*>)

    fun postByHttp(url: String, payload: Map<String, Any>, callback: HttpClientCallback<*>)

    fun get(url: String, payload: Map<String, Any>, callback: HttpClientCallback<*>)

    fun getByHttp(url: String, payload: Map<String, Any>, callback: HttpClientCallback<*>)

    fun funcGet(pid: Int, callback: HttpClientCallback<*>)
}
