/*
 * Base for request callbacks that moves every result onto the main thread: notifyError and
 * notifyResponse post to a Handler on the main Looper, which then calls the subclass's onError or
 * onResponse.
 */
package com.dorvitec.business.net.okhttp

import android.os.Handler
import android.os.Looper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class HttpClientCallback<T> {

    /**
     * Reads the type argument of the direct generic superclass, so object :
     * HttpClientCallback<RankResponse>() yields RankResponse; a subclass without a concrete
     * argument makes the cast fail.
     */
    val responseType: Type get() {
        val type = javaClass.genericSuperclass
        return (type as ParameterizedType).actualTypeArguments.get(0)
    }

    fun notifyError(exception: Exception) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                this@HttpClientCallback.onError(exception)
            }
        })
    }

    fun notifyResponse(code: Int, response: String?) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                this@HttpClientCallback.onResponse(code, response)
            }
        })
    }

    abstract fun onError(ex: Exception)

    abstract fun onResponse(code: Int, response: String?)
}
