/*
 * Decodes bitmaps from files, treating the key as the file path. A first pass reads only the image
 * bounds, an integer sample size is derived from the size limits, and a second pass decodes in
 * RGB_565.
 */
package com.gardavio.android.armada.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

class LocalBitmapCache(context: Context) : BitmapCache(context) {

    override fun decodeBitmap(key: String, maxWidth: Int, maxHeight: Int): Bitmap? {
        val file = File(key)

        val options = BitmapFactory.Options()
        // Decode bounds
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)

        val actualHeight = options.outHeight
        val actualWidth = options.outWidth

        // The sample size is the reciprocal of the scale, rounded up; a 2000x1000 image with a
        // 500x500 limit gives widthScale 0.25 and heightScale 0.5, the larger 0.5 is kept, and
        // inSampleSize becomes 2.
        val sampleSize = Math.ceil((1 / computeSampleScale(maxWidth, maxHeight, actualWidth, actualHeight)).toDouble()).toInt()

        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    /**
     * Returns a factor above 0 and at most 1, where 1 means no downscaling. With both limits set,
     * the image shrinks only if it exceeds both, and then by the milder factor, so one side can
     * stay above its limit; with a single limit, that limit alone decides.
     */
    private fun computeSampleScale(maxWidth: Int,
                                   maxHeight: Int,
                                   actualWidth: Int,
                                   actualHeight: Int): Float {
        var scale = 1.0f
        // Bounds of zero or less, as BitmapFactory reports when the bounds pass cannot read the
        // file, mean no scaling.
        if (actualWidth <= 0 || actualHeight <= 0) {
            return 1.0f
        }

        if (maxWidth > 0 && maxHeight > 0) {
            val widthScale = maxWidth / actualWidth.toFloat()
            val heightScale = maxHeight / actualHeight.toFloat()

            scale = if (widthScale < 1 && heightScale < 1) {
                if (widthScale > heightScale) widthScale else heightScale
            } else {
                1.0f
            }
        } else if (maxWidth > 0) {
            scale = maxWidth / actualWidth.toFloat()
        } else if (maxHeight > 0) {
            scale = maxHeight / actualHeight.toFloat()
        }

        return if (scale > 1.0f) 1.0f else scale
    }
}
