/*
 * Loads bitmaps by key on a five-thread pool, keeps decoded results in memory and passes each
 * result to every ImageRequest registered for that key. requestBitmap registers a request and
 * either shows a cached bitmap at once or starts a decode, with pendingKeys keeping one load per
 * key. Requests can first be parked under another key with addWaitingCallback;
 * rekeyWaitingCallbacks later moves them to the real key and starts or joins its load.
 * removeCallback detaches a request and recycles a key's bitmap once no loading request is left
 * for it.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

abstract class BitmapCache(private val context: Context) {

    private val executor = Executors.newFixedThreadPool(5)

    /**
     * Holds keys with a decode in flight; a key leaves when its task finishes, whether or not
     * decoding produced a bitmap.
     */
    private val pendingKeys = ArrayList<String>()

    /**
     * Requests parked here receive nothing until rekeyWaitingCallbacks moves them to a loading
     * key.
     */
    private val waitingCallbacks = ConcurrentHashMap<String, CopyOnWriteArraySet<ImageRequest>>()

    /**
     * Requests under a key are shown its bitmap on a cache hit and when a load for that key
     * completes.
     */
    private val loadingCallbacks = ConcurrentHashMap<String, CopyOnWriteArraySet<ImageRequest>>()

    private val bitmaps = ConcurrentHashMap<String, Bitmap>()

    /**
     * The request is registered before the cache check, so it also receives later deliveries for
     * this key and keeps the bitmap from being recycled in removeCallback.
     */
    fun requestBitmap(key: String, imageRequest: ImageRequest, imageType: MaterialImageType) {
        var callbacks = loadingCallbacks[key]
        if (callbacks == null) {
            callbacks = CopyOnWriteArraySet()
        }

        callbacks.add(imageRequest)
        loadingCallbacks[key] = callbacks

        val bitmap = bitmaps[key]
        if (bitmap != null) {
            imageRequest.showBitmap(bitmap)
        } else if (!pendingKeys.contains(key)) {
            pendingKeys.add(key)

            BitmapLoadTask(key, imageType).executeOnExecutor(executor)
        }
    }

    fun addWaitingCallback(key: String, imageRequest: ImageRequest) {
        if (waitingCallbacks.containsKey(key)) {
            val requests = waitingCallbacks[key]
            requests?.add(imageRequest)
        } else {
            val callbacks = CopyOnWriteArraySet<ImageRequest>()
            callbacks.add(imageRequest)

            waitingCallbacks[key] = callbacks
        }
    }

    /**
     * If no load for newKey is running, the parked set replaces any loading set for newKey and a
     * decode starts; otherwise the parked requests join the running load's set and get its result.
     * Nothing happens when oldKey has no parked requests.
     */
    fun rekeyWaitingCallbacks(oldKey: String, newKey: String, imageType: MaterialImageType) {
        if (waitingCallbacks.containsKey(oldKey)) {
            if (!pendingKeys.contains(newKey)) {
                pendingKeys.add(newKey)

                val callbacks = waitingCallbacks.remove(oldKey)
                callbacks?.let {
                    loadingCallbacks[newKey] = it

                    BitmapLoadTask(newKey, imageType).executeOnExecutor(executor)
                }
            } else {
                waitingCallbacks.remove(oldKey)?.let { loadingCallbacks.getOrPut(newKey) { CopyOnWriteArraySet() }.addAll(it) }
            }
        }
    }

    // Drops the callback everywhere; bitmaps nobody waits for any more are recycled.
    fun removeCallback(imageRequest: ImageRequest) {
        val emptyLoadingKeys = ArrayList<String>()
        for (key in loadingCallbacks.keys) {
            val callbacks = loadingCallbacks[key]
            if (callbacks != null) {
                if (callbacks.contains(imageRequest)) {
                    callbacks.remove(imageRequest)
                }
                if (callbacks.isEmpty()) {
                    emptyLoadingKeys.add(key)
                }
            }
        }
        // A key whose loading set is now empty loses its cached bitmap, which is recycled, so a
        // later request for that key decodes it again.
        for (key in emptyLoadingKeys) {
            loadingCallbacks.remove(key)
            val bitmap = bitmaps.remove(key)
            bitmap?.recycle()
        }

        val emptyWaitingKeys = ArrayList<String>()
        for (key in waitingCallbacks.keys) {
            val callbacks = waitingCallbacks[key]
            if (callbacks != null) {
                if (callbacks.contains(imageRequest)) {
                    callbacks.remove(imageRequest)
                }
                if (callbacks.isEmpty()) {
                    emptyWaitingKeys.add(key)
                }
            }
        }
        for (key in emptyWaitingKeys) {
            waitingCallbacks.remove(key)
        }
    }

    abstract fun decodeBitmap(key: String, maxWidth: Int, maxHeight: Int): Bitmap?

    private inner class BitmapLoadTask internal constructor(private val key: String, private val imageType: MaterialImageType) : AsyncTask<Any, Void, Bitmap>() {

        override fun doInBackground(vararg params: Any): Bitmap? {
            return decodeInBackground(*params)
        }

        // AsyncTask runs onPostExecute on the main thread, so every showBitmap call from a load
        // happens there.
        override fun onPostExecute(bitmap: Bitmap?) {
            deliverBitmap(bitmap)
        }

        private fun decodeInBackground(vararg params: Any): Bitmap? {
            // The size limits come from the image type for this context; the vararg params are not
            // used.
            return decodeBitmap(key, imageType.getMaxWidth(context), imageType.getMaxHeight(context))
        }

        // On a null result nothing is cached or shown, but the key still leaves pendingKeys so a
        // later request can try again.
        private fun deliverBitmap(bitmap: Bitmap?) {
            if (bitmap != null) {
                bitmaps[key] = bitmap

                val callbacks = loadingCallbacks[key]
                callbacks?.forEach {
                    it.showBitmap(bitmap)
                }
            }

            pendingKeys -= key
        }
    }
}
