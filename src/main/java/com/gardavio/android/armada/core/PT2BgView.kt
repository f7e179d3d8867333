/*
 * Fills the view with dark navy and draws a white circle whose radius is half the view height. The
 * circle's centre sits 0.87 radius below the vertical middle, so only its upper part shows, as a
 * dome rising from the bottom edge. It has the same id-to-view lookup cache as ArmadaLoadingView.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class PT2BgView : View {
    private val mPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }

    constructor(context: Context) : super(context)
    constructor(context: Context, set: AttributeSet?) : super(context, set)
    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(0xFF161D3B.toInt())

        val radius = (height / 2).toFloat()
        val centerX = (width / 2).toFloat()
        // For a height of 200, the radius is 100 and the centre is at 100 + 87 = 187. The dome's
        // top is then at y = 87, and the rest of the circle falls below the view.
        val centerY = height / 2 + radius * 0.87f

        mPaint.color = 0xFFFFFFFF.toInt()
        canvas.drawCircle(centerX, centerY, radius, mPaint)
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun findCachedView(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![id]
        if (null == view) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
