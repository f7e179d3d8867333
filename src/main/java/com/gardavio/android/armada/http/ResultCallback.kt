/*
 * Base for request callbacks: a subclass fixes T, getResultType reads T back through reflection,
 * and both post methods deliver results on the main thread.
 */
package com.gardavio.android.armada.http

import android.os.Handler
import android.os.Looper

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 数据请求结果回调处理，在主线程中处理请求结果。
 */
abstract class ResultCallback<T> {

    fun getResultType(): Type {
        val pTypeOrRaw = javaClass.genericSuperclass
        // Fails with ClassCastException unless the direct superclass is parameterized, as it is
        // for object : ResultCallback<Foo>().
        val pType = pTypeOrRaw as ParameterizedType
        return pType.actualTypeArguments[0]
    }

    fun postFailure(exception: Exception) {
        Handler(Looper.getMainLooper()).post { onFailure(exception) }
    }

    fun postSuccess(responseCode: Int, data: Any?) {
        Handler(Looper.getMainLooper()).post {
            try {
                // Because T is erased, the cast itself performs no check; a ClassCastException
                // thrown inside onSuccess is what gets routed to onFailure.
                @Suppress("UNCHECKED_CAST")
                onSuccess(responseCode, data as T)
            } catch (e: ClassCastException) {
                onFailure(e)
            }
        }
    }

    abstract fun onFailure(exception: Exception)

    abstract fun onSuccess(responseCode: Int, result: T?)
}
