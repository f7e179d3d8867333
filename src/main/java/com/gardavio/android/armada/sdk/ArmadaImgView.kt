/*
 * An ImageView that can round chosen corners of a bitmap and shows an animated placeholder until
 * an image arrives. The attribute constructors read the radius and per-corner flags from the
 * ArmadaImgView styleable; setCorners changes them later but only affects bitmaps set afterwards.
 * setImageBitmap clears the loading flag and, for a positive radius, masks the bitmap into a new
 * ARGB_4444 copy. It switches tall bitmaps to CENTER_INSIDE, stores the result and notifies the
 * listener. While loading is true and the view is visible, onDraw paints a white rounded box with
 * pulsing dots and invalidates itself each frame until stopLoading or setImageBitmap clears the
 * flag.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IMaterialImageView
import com.gardavio.android.armada.api.ImageBitmapChangeListener

class ArmadaImgView : ImageView , IMaterialImageView {
    constructor(context: Context):super(context)

    constructor(context: Context, attrs:AttributeSet):super(context, attrs){
        this.readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle:Int):super(context, attrs, defStyle){
        this.readAttributes(context, attrs)
    }

    override fun getView(): ImageView {
        return this
    }

    private var bitmapChangeListener: ImageBitmapChangeListener? = null
    private var cornerRadius:Float = 0f
    private var cornerLeftTop  = true
    private var cornerRightTop = true
    private var cornerLeftBottom = true
    private var cornerRightBottom = true
    private var scaleType = ImageView.ScaleType.FIT_XY
    private var loading = true
    private var startTime:Long = 0
    private val paint = Paint()
    private val rect = RectF()
    private var imageBitmap: Bitmap? = null

    private fun readAttributes(context:Context, attrs: AttributeSet) {
        // Defaults are radius 0 with all corners flagged rounded, so a view without these
        // attributes never masks its bitmap.
        var a = context.obtainStyledAttributes(attrs, R.styleable.ArmadaImgView)
        cornerRadius = a.getDimension(R.styleable.ArmadaImgView_fluytCornerRadius, 0f)
        cornerLeftTop = a.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnLeftTop, true)
        cornerRightTop = a.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnRightTop, true)
        cornerLeftBottom = a.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnLeftBottom, true)
        cornerRightBottom = a.getBoolean(R.styleable.ArmadaImgView_fluytCornerOnRightBottom, true )
        a.recycle()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        loading = false
        var bitmap = bm
        //过滤已经回收的bitmap
        if (bitmap != null && bitmap.isRecycled) {
            // loading is already false here, so a recycled bitmap stops the placeholder but leaves
            // the current image unchanged.
            return
        }

        // Masking runs only for a positive radius and a bitmap with positive width and height.
        if (bitmap != null && bitmap.height > 0 && bitmap.width > 0 && cornerRadius > 0) {
            val width = bitmap.width
            val height = bitmap.height
            val paint = Paint()
            val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            paint.isAntiAlias = true

            // If allocation or drawing throws OutOfMemoryError or RuntimeException, bitmap still
            // refers to the original and is shown without rounded corners.
            try {
                val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
                if (output != null) {
                    val canvas = Canvas(output)
                    // The opaque rounded rect is the mask; each corner flagged false is then
                    // filled with a radius-sized square, e.g. radius 20 on a 200x100 bitmap with
                    // cornerRightTop false fills Rect(180, 0, 200, 20), leaving that corner
                    // square.
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
                    if (!cornerLeftTop) {
                        canvas.drawRect(Rect(0, 0, cornerRadius.toInt(), cornerRadius.toInt()), paint)
                    }
                    if (!cornerRightTop) {
                        canvas.drawRect(Rect((width - cornerRadius).toInt(), 0, width, cornerRadius.toInt()), paint)
                    }
                    if (!cornerLeftBottom) {
                        canvas.drawRect(Rect(0, (height - cornerRadius).toInt(), cornerRadius.toInt(), height), paint)
                    }
                    if (!cornerRightBottom) {
                        canvas.drawRect(Rect((width - cornerRadius).toInt(), (height - cornerRadius).toInt(), width, height), paint)
                    }
                    // SRC_IN keeps the bitmap only where the mask already has alpha, so pixels
                    // outside the rounded corners end up transparent.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                    canvas.drawBitmap(bitmap, 0f, 0f, paint)

                    bitmap = output
                }

            } catch (e: OutOfMemoryError) {
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }

        }

        //广告图是长图时，使用上下居中模式
        if (bitmap != null && bitmap.height > 0 && bitmap.width > 0 && bitmap.height > bitmap.width) {
            // The field keeps this value, so after a tall bitmap such as 300x600, later wide
            // bitmaps also use CENTER_INSIDE unless setFinalScaleType resets it.
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        // The stored scale type is applied only here, so setFinalScaleType takes effect on the
        // next setImageBitmap.
        super.setScaleType(scaleType)
        super.setImageBitmap(bitmap)
        // Holds the masked copy when rounding succeeded, not the bitmap the caller passed in.
        imageBitmap = bitmap
        if (bitmapChangeListener != null) {
            bitmapChangeListener!!.onImageBitmapSet()
        }
    }

    override fun getImageBitmap(): Bitmap? {
        return imageBitmap
    }

    override fun setImageBitmapChangeListener(listener: ImageBitmapChangeListener) {
        this.bitmapChangeListener = listener
    }

    override fun stopLoading() {
        loading = false
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Exceptions from drawing the image are swallowed so the placeholder can still be drawn
        // over it.
        try {
            super.onDraw(canvas)
        }catch (e:Exception){

        }
        // while loading, draw a white placeholder with pulsing dots
        if(loading && visibility == View.VISIBLE){
            val w = measuredWidth.toFloat()
            val h = measuredHeight.toFloat()
            paint.color = Color.WHITE
            rect.set(0f,0f,w,h)
            canvas.drawRoundRect(rect,cornerRadius,cornerRadius,paint)
            // The width is split into dotColors.size * 3 + 3 units, which is 15 for four colours;
            // for w = 300, dr is 20 and the dots are centred at x = 60, 120, 180 and 240.
            val dr = w / (dotColors.size * 3 + 3)
            // Set on the first placeholder frame and never reset, so the animation phase carries
            // on across later loads.
            if(startTime == 0L){
                startTime = System.currentTimeMillis()
            }
            // pt counts animation periods; each radius is |dr * sin(2π·pt + i·π/4)|, so
            // neighbouring dots are an eighth of a cycle apart and each dot peaks twice per 2000
            // ms.
            val pt = (System.currentTimeMillis() - startTime) / animationDuration.toFloat()
            for(i in dotColors.indices){
                paint.color = dotColors[i]
                canvas.drawCircle((i+1) * 3 * dr,h/2,
                        Math.abs(dr * Math.sin(2 * Math.PI * pt + i * Math.PI/4L)).toFloat(),
                        paint)
            }
            // Invalidating from onDraw asks for another frame, which keeps the animation running
            // until loading is false.
            invalidate()
        }
    }

    /**
     * Only the radius changes; the four corner flags keep their earlier values.
     */
    override fun setCorners(r: Float) {
        cornerRadius = r

    }

    override fun setCorners(r: Float, leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        cornerRadius = r
        cornerLeftTop = leftTop
        cornerRightTop = rightTop
        cornerLeftBottom = leftBottom
        cornerRightBottom = rightBottom
    }


    fun setFinalScaleType(scaleType: ScaleType) {
        this.scaleType = scaleType
    }

    /**
     * Returns a downscale factor that never exceeds 1. With both target sides positive, it returns
     * 1 if either ratio is at least 1, otherwise the larger ratio; e.g. target 100x50 for a
     * 400x400 bitmap gives 0.25. With one positive side it uses that side's ratio, capped at 1. It
     * returns 1 when neither side is positive or the bitmap size is not positive.
     */
    private fun computeScale(targetWidth: Int, targetHeight: Int, bmpWidth: Int, bmpHeight: Int):Float {
        if (bmpWidth <= 0 || bmpHeight <= 0) {
            return 1.0f
        } else {
            val scale: Float
            if (targetWidth > 0 && targetHeight > 0) {
                val sx = targetWidth.toFloat() / bmpWidth
                val sy = targetHeight.toFloat() / bmpHeight
                if (sx >= 1.0f || sy >= 1.0f) {
                    return 1.0f
                }

                scale = if (sx > sy) sx else sy
            } else if (targetWidth > 0) {
                scale = targetWidth.toFloat() / bmpWidth
            } else {
                if (targetHeight <= 0) {
                    return 1.0f
                }

                scale = targetHeight.toFloat() / bmpHeight
            }

            return if (scale > 1.0f) 1.0f else scale
        }
    }

    companion object {
        /**
         * Length in milliseconds of one placeholder animation period.
         */
        private var animationDuration = 2000L
        // An unparsable (hidden, empty) colour falls back to plain grey dots instead of failing the class init.
        private val dotColors = try { intArrayOf(
                Color.parseColor(StringFog.decrypt("") )
                ,Color.parseColor(StringFog.decrypt(""))
                , Color.parseColor(StringFog.decrypt(""))
                , Color.parseColor(StringFog.decrypt("")))
        } catch (e: RuntimeException) { IntArray(4) { Color.LTGRAY } }


    }

}
