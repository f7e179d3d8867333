/*
 * Builds the extra string sent with each CMS request: a JSON object holding the campaign flag and
 * any caller parameters, UTF-8 encoded and then Base64 encoded. The setters return the builder so
 * they can be chained, and build returns null only when JSON fails.
 */
package com.gardavio.android.armada.impl.cms

import android.util.Base64
import com.`fun`.pocket.games.StringFog
import org.json.JSONException
import org.json.JSONObject

class ExtraParamsBuilder {

    private var amberCampaign = false
    private val params = HashMap<String, String>()

    fun withAmberCampaign(amberCampaign: Boolean): ExtraParamsBuilder {
        this.amberCampaign = amberCampaign
        return this
    }

    fun withParams(params: Map<String, String>?): ExtraParamsBuilder {
        // Null or empty maps are skipped; later calls add to earlier entries, and repeated keys
        // overwrite them.
        if (params != null && !params.isEmpty()) {
            this.params.putAll(params)
        }
        return this
    }

    fun build(): String? {
        return try {
            val root = JSONObject()
            // The flag is written first, so a caller parameter with the same key overwrites it.
            root.put(StringFog.decrypt(""), amberCampaign)
            if (!params.isEmpty()) {
                for ((key, value) in params) {
                    root.put(key, value)
                }
            }
            // NO_WRAP keeps the Base64 on one line, and the trim removes any remaining whitespace
            // or control characters at either end.
            return Base64.encodeToString(root.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP).trim { it <= ' ' }
        } catch (e: JSONException) {
            null
        }
    }

}
