/*
 * Builds a string by appending a separator, the key, a second separator and the value for each
 * non-null parameter; build replaces the first character with another separator.
 */
package com.gardavio.android.armada.sdk

import com.`fun`.pocket.games.StringFog

class QueryBuilder {

    private val builder: StringBuilder = StringBuilder()

    fun appendParam(key: String, value: Any?) {
        if (value == null) {
            return
        }
        builder.append(StringFog.decrypt("")).append(key).append(StringFog.decrypt("")).append(value)
    }

    fun build(): String {
        if (builder.isNotEmpty()) {
            // The builder is edited in place, so each further build call replaces the first
            // character again.
            builder.replace(0, 1, StringFog.decrypt(""))
        }
        return builder.toString()
    }

}
