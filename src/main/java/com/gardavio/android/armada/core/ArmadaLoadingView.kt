/*
 * An ImageView that shows a loading placeholder until a non-null bitmap arrives through
 * setImageBitmap, as long as needAnimation is true. The placeholder is a light grey fill with
 * three dots in a row, and the white one moves along them over time. Only setImageBitmap updates
 * hasBitmap, so other ways of setting an image leave the placeholder running. The view also keeps
 * findViewById results by id until clearViewCache is called.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.R

class ArmadaLoadingView : ImageView {

    private var hasBitmap = false

    private var startTime: Long = 0L
    private val mPaint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    var needAnimation: Boolean = true

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        hasBitmap = bm != null
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, set: AttributeSet?) : super(context, set)
    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i)

    override fun onDraw(canvas: Canvas) {
        try {
            if (!hasBitmap && needAnimation) {
                canvas.drawColor(0xFFEDEDED.toInt())
                // The first placeholder frame fixes the time origin, so the animation always
                // begins on the left dot.
                if (startTime == 0L) {
                    startTime = System.currentTimeMillis()
                }
                // Index of the highlighted dot, cycling through three dots
                val status = ((System.currentTimeMillis() - startTime) / frameInterval % 3).toInt()
                val x = (width / 2).toFloat()
                val y = (height / 2).toFloat()
                val radius = resources.getDimension(R.dimen.ad_progress_size)
                // Dot i is centred at x + 2·radius·(i−1), so a radius of 8 gives centres at x−16,
                // x and x+16, each drawn 4 wide. For example, 1200 ms elapsed gives 1200/500 = 2,
                // and 2 % 3 = 2, so the right dot is white.
                for (i in 0..2) {
                    if (status == i) {
                        mPaint.color = 0xFFFFFFFF.toInt()
                    } else {
                        mPaint.color = 0xFFC6C6C6.toInt()
                    }
                    canvas.drawCircle(x + radius * 2 * (i - 1), y, radius / 2, mPaint)
                }
                // This redraws every 100 ms while the placeholder shows, but the white dot only
                // moves every frameInterval.
                postInvalidateDelayed(100)
            } else {
                // Clearing the start time makes a later placeholder restart from the left dot.
                startTime = 0L
            }
            super.onDraw(canvas)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![id]
        // A null entry, including a cached null from an earlier miss, triggers a fresh
        // findViewById.
        if (null == view) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    companion object {

        /**
         * This is how long, in milliseconds, each dot stays white.
         */
        private var frameInterval = 500L
    }
}
