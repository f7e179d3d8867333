/*
 * Opens a fixed URL when a view is clicked by firing an implicit intent from the given context.
 * NEW_TASK is set so a non-activity context can start it, and a missing handler is only logged.
 */
package com.gardavio.android.armada.impl.facebook

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.`fun`.pocket.games.StringFog

internal class AdChoicesClickListener(private val url: String, private val context: Context) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent()
        intent.action = StringFog.decrypt("")
        intent.data = Uri.parse(url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
