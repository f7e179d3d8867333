/*
 * Each policy event carries a table name and a path. getUri builds a content URI on
 * PolicyProvider's authority in the calling app, with the event's path.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.net.Uri

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ProviderAuthority

/**
 * The policy events; each has its own table in PolicyDbHelper and its own path in PolicyProvider.
 */
enum class PolicyEvent(val tableName: String, val policyPath: String) {
    Request(StringFog.decrypt(""), StringFog.decrypt("")),
    Fill(StringFog.decrypt(""), StringFog.decrypt("")),
    NoFill(StringFog.decrypt(""), StringFog.decrypt("")),
    Impression(StringFog.decrypt(""), StringFog.decrypt("")),
    Click(StringFog.decrypt(""), StringFog.decrypt("")),
    FastClick(StringFog.decrypt(""), StringFog.decrypt(""));

    /**
     * The authority is looked up through the package manager on every call. It comes out null if
     * PolicyProvider is not declared in the context's package.
     */
    fun getUri(context: Context): Uri {
        return ProviderAuthority.uriBuilder(context, context.packageName, PolicyProvider::class.java)
            .path(policyPath)
            .build()
    }
}
