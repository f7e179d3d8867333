/*
 * Paints an opaque light-grey background with a red triangle in the top-left corner and a black
 * triangle in the bottom-right corner. Both triangles are scaled from a 540 by 894 reference size
 * to the current bounds.
 */
package com.gardavio.android.armada.impl

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

internal class CornerDrawable : Drawable() {
  private val paint = Paint()

  init {
    paint.style = Paint.Style.FILL
  }

  override fun draw(canvas: Canvas) {
    val width = bounds.width()
    val height = bounds.height()
    canvas.drawColor(0xFFF9F9F9.toInt())
    val path = Path()
    path.moveTo(0f, 0f)
    // Each coordinate scales by bounds over the reference size, e.g. a width of 1080 puts this
    // corner at x = 564.
    path.lineTo((width / 540f) * 282, 0f)
    path.lineTo(0f, 282 * (height / 894f))
    path.close()
    paint.color = 0xFFE2232F.toInt()
    canvas.drawPath(path, paint)

    val path1 = Path()
    path1.moveTo(width.toFloat(), height.toFloat())
    path1.lineTo(width.toFloat(), (height / 894f) * 598)
    path1.lineTo((width / 540f) * 242, height.toFloat())
    paint.color = 0xFF000000.toInt()
    canvas.drawPath(path1, paint)
  }

  override fun setAlpha(alpha: Int) {

  }

  override fun setColorFilter(colorFilter: ColorFilter?) {

  }

  /**
   * Reported as opaque because draw first fills the canvas with a solid colour.
   */
  override fun getOpacity(): Int = PixelFormat.OPAQUE


}
