/*
 * Int media style constants, matching the int taken by IMaterialMediaView.setMediaStyle.
 */
package com.gardavio.android.armada.api

object MediaStyle {

    const val MEDIA_STYLE_ORIGINAL = 0

    const val MEDIA_STYLE_ALBUM = 1
}
