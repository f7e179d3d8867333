/*
 * Wraps one shared Gson instance, built with default settings, to turn objects into JSON text and
 * to parse JSON text into a given class.
 */
package com.dorvitec.business.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException

object JsonTools {

    val gson: Gson = GsonBuilder().create()
    @Throws(JsonIOException::class)
    fun buildJsonStr(any: Any): String = gson.toJson(any)

    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json: String?, cls: Class<T>): T? {
        // Null, empty or whitespace-only input returns null without calling Gson; malformed text
        // still throws JsonSyntaxException.
        return if (!json.isNullOrBlank()) {
            gson.fromJson<T>(json, cls)
        } else
            null
    }
}
