package com.gardavio.android.armada.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.MediaStyle
import com.gardavio.android.armada.impl.ISSPMedia

/**
 * Shows the media of an embedded material, sized by its height/width ratio, with rounded corners.
 */
class ArmadaMdView(context: Context) : FrameLayout(context), IMaterialMediaView {

    private var media: ISSPMedia? = null

    private var heightWidthRatio = 0f

    private var fitType = FIT_WIDTH

    private var mediaStyle = MediaStyle.MEDIA_STYLE_ORIGINAL

    private var radius = 0f
    private var topLeft = false
    private var topRight = false
    private var bottomLeft = false
    private var bottomRight = false

    private val clipPath = Path()

    private val clipRect = RectF()

    private val adChoiceView = ImageView(context)

    init {
        addView(adChoiceView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.END))
    }

    override fun getView(): View {
        return this
    }

    override fun setEmbeddedMaterial(material: IEmbeddedMaterial) {
        val ad = when (material) {
            is EmbeddedMaterialAd -> material
            is EmbeddedMaterial -> material.reportExposed
            else -> return
        }
        recycle()
        val newMedia = ad.createMedia(context, mediaStyle) ?: return
        media = newMedia
        heightWidthRatio = if (newMedia.supportCut()) ad.heightWidthRatio else 0f
        newMedia.getMediaView()?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        newMedia.loadMedia()
        ad.setUpLogo(adChoiceView)
        requestLayout()
    }

    override fun setFitType(fitType: Int) {
        this.fitType = fitType
        requestLayout()
    }

    override fun setMediaStyle(mediaStyle: Int) {
        this.mediaStyle = mediaStyle
    }

    override fun setCorners(radius: Float, topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {
        this.radius = radius
        this.topLeft = topLeft
        this.topRight = topRight
        this.bottomLeft = bottomLeft
        this.bottomRight = bottomRight
        invalidate()
    }

    override fun recycle() {
        media?.let {
            it.recycle()
            it.getMediaView()?.let { view -> removeView(view) }
        }
        media = null
        heightWidthRatio = 0f
    }

    override fun getAdChoiceView(): View {
        return adChoiceView
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (heightWidthRatio > 0f) {
            if (fitType == FIT_WIDTH && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                val height = (width * heightWidthRatio).toInt()
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
                return
            }
            if (fitType != FIT_WIDTH && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                val height = MeasureSpec.getSize(heightMeasureSpec)
                val width = (height / heightWidthRatio).toInt()
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
                return
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (radius <= 0f) {
            super.dispatchDraw(canvas)
            return
        }
        val tl = if (topLeft) radius else 0f
        val tr = if (topRight) radius else 0f
        val bl = if (bottomLeft) radius else 0f
        val br = if (bottomRight) radius else 0f
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(clipRect, floatArrayOf(tl, tl, tr, tr, br, br, bl, bl), Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }

    companion object {
        private const val FIT_WIDTH = 1
    }
}
