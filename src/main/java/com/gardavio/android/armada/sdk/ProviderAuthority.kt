/*
 * Resolves the authority a provider class is declared under in the manifest, and starts
 * content-scheme URI builders on it.
 */
package com.gardavio.android.armada.sdk

import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Builds provider URIs on the authority under which a provider is declared in the package's manifest.
 */
object ProviderAuthority {

    /**
     * If the provider component is not found in the package, this prints the stack trace and
     * returns null.
     */
    fun of(context: Context, packageName: String, provider: Class<*>): String? {
        return try {
            context.packageManager.getProviderInfo(ComponentName(packageName, provider.name), 0).authority
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    fun uriBuilder(context: Context, packageName: String, provider: Class<*>): Uri.Builder {
        // With a null authority, the builder still makes a content URI, but one without an
        // authority.
        return Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(of(context, packageName, provider))
    }
}
