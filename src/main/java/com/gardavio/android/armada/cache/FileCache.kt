/*
 * Resolves a key to a local file path through a CacheStore and, on a miss, fetches the file in the
 * background on a five-thread pool. A stored path is returned only if it still names an existing
 * regular file; otherwise the entry is removed from the store. When a fetch yields a path, the
 * store is updated and the BitmapCache requests parked under the key are moved to the file path,
 * which starts the bitmap decode.
 */
package com.gardavio.android.armada.cache

import android.os.AsyncTask
import android.text.TextUtils
import java.io.File
import java.util.concurrent.Executors

abstract class FileCache(private val storage: CacheStore,
                         private val bitmapCache: BitmapCache) {

    private val executor = Executors.newFixedThreadPool(5)

    private val pendingKeys = ArrayList<String>()

    /**
     * Returns null whenever a fetch is needed or already running; the caller gets the path later
     * through rekeyWaitingCallbacks, not from this return value.
     */
    fun resolveFilePath(key: String, imageType: MaterialImageType): String? {

        var valid = false

        val path = storage.getPath(key)
        if (!TextUtils.isEmpty(path)) {
            if (path?.let { isValidFile(it) } == true) {
                valid = true
            } else {
                storage.remove(key)
            }
        }

        return if (valid) {
            path
        } else {
            // At most one fetch per key runs at a time; the key is released on completion even
            // without a path, so the next call retries.
            if (!pendingKeys.contains(key)) {
                pendingKeys.add(key)

                FileLoadTask(key, imageType).executeOnExecutor(executor)
            }

            null
        }
    }

    fun isValidFile(path: String): Boolean {
        val file = File(path)
        return file.exists() && file.isFile
    }

    abstract fun fetchFilePath(key: String): String?

    private inner class FileLoadTask internal constructor(private val key: String,
                                                          private val imageType: MaterialImageType)
        : AsyncTask<Any, Void, String>() {

        override fun doInBackground(vararg params: Any): String? {
            return loadInBackground(*params)
        }

        override fun onPostExecute(path: String?) {
            onFileLoaded(path)
        }

        private fun loadInBackground(vararg params: Any): String? {
            val path = fetchFilePath(key)
            // Stored from the background thread, before onPostExecute passes the path to the
            // bitmap cache.
            if (path != null && !TextUtils.isEmpty(path)) {
                storage.put(key, path)
            }
            return path
        }

        private fun onFileLoaded(path: String?) {
            if (!TextUtils.isEmpty(path)) {
                // The fetched path becomes the new key, so BitmapCache decodes and caches under
                // the file path rather than the original key.
                bitmapCache.rekeyWaitingCallbacks(key, path!!, imageType)
            }

            pendingKeys -= key
        }

    }
}
