package com.gardavio.android.armada.cache

/**
 * Index of the local files of the cached urls.
 */
interface CacheStore {

    fun getPath(key: String): String?

    fun put(key: String, path: String)

    fun remove(key: String)
}
