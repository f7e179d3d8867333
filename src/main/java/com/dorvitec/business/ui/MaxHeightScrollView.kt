/*
 * A ScrollView that can cap its own height: a maxHeight attribute read at construction replaces
 * the parent's height spec during measurement.
 */
package com.dorvitec.business.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

import com.dorvitec.business.R

class MaxHeightScrollView : ScrollView {

    /**
     * -1 means no cap, and it stays -1 when the attribute is absent.
     */
    private var mDimension = -1f

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.MaxHeightScrollView, defStyleAttr, 0
        )
        //获取自定义属性
        mDimension = typedArray.getDimension(R.styleable.MaxHeightScrollView_maxHeight, -1f)
        // Recycling returns the TypedArray once the single value has been read.
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var waitHeightMeasureSpec = heightMeasureSpec
        if (mDimension != -1f) {
            // The parent's constraint is ignored entirely. Example: maxHeight 300.7px becomes
            // AT_MOST 300, so content may be shorter than 300 but never taller.
            waitHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(mDimension.toInt(), MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthMeasureSpec, waitHeightMeasureSpec)
    }

}
