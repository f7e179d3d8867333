/*
 * Turns a material image URL into a local file and then a bitmap. load asks FileCache for a path,
 * and FileCache's fetchFilePath is wired to download(). A found path goes to LocalBitmapCache;
 * otherwise the request waits there under its URL. store fills the file cache without a request,
 * and remove drops a pending one. The single instance is built lazily from the host context, or
 * the plugin context when there is no host.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import com.gardavio.android.armada.sdk.ArmadaManager
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Image cache of the materials: the files are kept on disk (indexed by [ProviderCacheStore]),
 * the decoded bitmaps in memory (by [LocalBitmapCache]).
 */
class CacheManager private constructor(context: Context) {

    private val cacheDir: File = context.cacheDir

    private val bitmapCache = LocalBitmapCache(context)

    /**
     * Overriding fetchFilePath makes FileCache turn a key into a file by downloading that key as a
     * URL.
     */
    private val fileCache: FileCache = object : FileCache(ProviderCacheStore(context), bitmapCache) {
        override fun fetchFilePath(key: String): String? {
            return download(key)
        }
    }

    fun load(url: String, request: ImageRequest) {
        val path = fileCache.resolveFilePath(url, request.mode)
        if (path != null) {
            bitmapCache.requestBitmap(path, request, request.mode)
        } else {
            // No path yet, so the request is kept waiting under its URL instead of being dropped.
            bitmapCache.addWaitingCallback(url, request)
        }
    }

    fun remove(request: ImageRequest) {
        bitmapCache.removeCallback(request)
    }

    fun store(url: String, type: MaterialImageType) {
        fileCache.resolveFilePath(url, type)
    }

    private fun download(url: String): String? {
        // A random UUID name keeps two downloads of one URL from writing to the same file.
        val file = File(cacheDir, UUID.randomUUID().toString())
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            // Any status other than 200 returns null; no file exists yet, because FileOutputStream
            // creates it below.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return null
            }
            connection.inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed copy can leave a partial file, so it is deleted before null is returned.
            file.delete()
        } finally {
            // Runs on every path, including the early null return.
            connection?.disconnect()
        }
        return null
    }

    companion object factory {

        /**
         * Used for both connect and read timeouts, in milliseconds: 15_000 is 15 seconds.
         */
        private const val TIMEOUT = 15_000

        /**
         * Names the JVM getter instance(), since the default getInstance() would clash with the
         * explicit getInstance() below.
         */
        @get:JvmName("instance")
        val instance: CacheManager by lazy {
            // If neither ArmadaManager context is set at first access, the !! throws. The
            // application context is kept, so no Activity is held.
            CacheManager((ArmadaManager.sHostContext ?: ArmadaManager.sPluginContext)!!.applicationContext)
        }

        fun getInstance(): CacheManager {
            return instance
        }
    }
}
