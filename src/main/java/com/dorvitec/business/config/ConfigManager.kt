/*
 * Keeps a small map of config values, each URL-decoded when the object loads, and falls back to
 * assets for any key the map lacks.
 */
package com.dorvitec.business.config

import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.utils.Utils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object ConfigManager {
    private val config: HashMap<String, String> = HashMap()

    init {
        // 内置配置的字符集为空时（未配置）不放入内置配置，读取时走 assets
        try {
        // An unsupported charset name throws and skips the remaining assignments, so keys not yet
        // stored are then served from assets.
        config[StringFog.decrypt("")] =
            URLDecoder.decode(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )

        config[StringFog.decrypt("")] =
            URLDecoder.decode(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )

        config[StringFog.decrypt("")] =
            URLDecoder.decode(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )

        config[StringFog.decrypt("")] =
            URLDecoder.decode(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
        } catch (e: UnsupportedEncodingException) {
        }
    }

    fun getConfig(key: String): String? {
        // A key missing from the map is looked up in assets on every call, because the result is
        // never put into the map.
        return config[key] ?: Utils.getFromAssets(key)
    }

    fun isConfigExist(key: String) = config[key] != null || Utils.isFileExistsAssets(key)

    fun getAllConfig() = config
}
