/*
 * Returns a Handler on a freshly started HandlerThread, so posted work runs off the caller's
 * thread.
 */
package com.gardavio.android.armada.sdk.policy

import android.os.Handler
import android.os.HandlerThread
import com.`fun`.pocket.games.StringFog

internal object HandlerFactory {

    fun createHandler(): Handler {
        val handlerThread = HandlerThread(StringFog.decrypt(""))
        handlerThread.start()
        return Handler(handlerThread.looper)
    }
}
