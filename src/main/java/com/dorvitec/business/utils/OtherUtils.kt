/*
 * Opens a store page for either a link or a bare package name, preferring a fixed target package
 * and falling back to any app that handles the URI.
 */
package com.dorvitec.business.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog

object OtherUtils {

    /**
     * 打开应用商店页面：url 可以是商店链接，也可以是包名
     */
    fun startToStoreByUrl(context: Context, url: String) {
        val uri = Uri.parse(url)
        // A value with no scheme, such as a bare package name, gets a fixed prefix prepended; a
        // value that already has a scheme is used unchanged.
        val target = if (TextUtils.isEmpty(uri.scheme)) Uri.parse(StringFog.decrypt("") + url) else uri
        val intent = Intent(Intent.ACTION_VIEW, target).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            setPackage(StringFog.decrypt(""))
        }
        try {
            // When the preferred package cannot handle the Intent, the package is cleared so the
            // system picks a handler; if no app handles it at all, the exception is caught and
            // printed.
            if (!TextUtils.isEmpty(intent.`package`) && intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                context.startActivity(intent.setPackage(null))
            }
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
