/*
 * Captures a view's on-screen position and size in pixels through Factory.fromView, then reports
 * them in dp via toJson. Density is taken from the host context held by ArmadaManager and kept in
 * the companion, shared by every instance. If no context is available yet, values are emitted as
 * raw pixels and the density lookup is retried on the next conversion.
 */
package com.gardavio.android.armada.utility

import android.view.View

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.sdk.ArmadaManager

import org.json.JSONException
import org.json.JSONObject

class ViewPosition {
    var viewClassName: String? = null
    var screenX = 0
    var screenY = 0
    var width = 0
    var height = 0

    fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put(StringFog.decrypt(""), viewClassName)
            json.put(StringFog.decrypt(""), toDp(screenX))
            json.put(StringFog.decrypt(""), toDp(screenY))
            json.put(StringFog.decrypt(""), toDp(width))
            json.put(StringFog.decrypt(""), toDp(height))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    // Converts pixels to dp; the host's display density is read once and cached.
    private fun toDp(px: Int): Double {
        // Zero means not yet read, so this runs on each call until a host context exists.
        if (Factory.density == 0f) {
            val context = ArmadaManager.sHostContext
            if (context != null) {
                val resources = context.resources
                Factory.density = resources.displayMetrics.density
            }
        }
        // With density 2.0, 300 px becomes 150.0; without a density the pixel value passes through
        // unchanged.
        return if (Factory.density > 0) (px / Factory.density).toDouble() else px.toDouble()
    }

    companion object Factory {
        private var density = 0f
        fun fromView(view: View): ViewPosition {
            val location = IntArray(2)
            // Fills location with the x then y of the view's top-left corner on screen.
            view.getLocationOnScreen(location)
            val position = ViewPosition()
            position.viewClassName = view.javaClass.name
            position.screenX = location[0]
            position.screenY = location[1]
            // Both are 0 if the view has not been laid out yet.
            position.width = view.width
            position.height = view.height
            return position
        }
    }
}
