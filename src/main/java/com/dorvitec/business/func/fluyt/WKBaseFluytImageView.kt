/*
 * An ImageView that passes its three standard view constructors straight to the superclass and
 * differs only in onDraw.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView

class WKBaseFluytImageView : ImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /**
     * 绘制时抛出的异常只打印，不崩溃
     */
    override fun onDraw(canvas: Canvas) {
        // Only Exception is caught, so Errors such as OutOfMemoryError still propagate. After a
        // caught failure, the rest of that draw is skipped.
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
