/*
 * Keeps one started HandlerThread per loader type name. @Synchronized gives concurrent callers for
 * the same name the same thread. Threads are never removed or quit here.
 */
package com.gardavio.android.armada.loader

import android.os.HandlerThread
import com.gardavio.android.armada.api.IMaterialLoaderType

internal object HandlerThreadPool {
    private val threads: HashMap<String, HandlerThread> = HashMap()

    @Synchronized
    fun getThread(type: IMaterialLoaderType): HandlerThread =
        (type.typeName).let { name ->
            threads[name] ?: HandlerThread(name).apply {
                start()
                threads[name] = this
            }
        }
}
