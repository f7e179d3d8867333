package com.gardavio.android.armada.cache

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import java.lang.ref.WeakReference

open class ImageRequest(
        var callback: EmbeddedMaterialAd,
        view: ImageView,
        val url: String,
        val mode: MaterialImageType) : View.OnAttachStateChangeListener {

    var imageViewRef: WeakReference<ImageView> = WeakReference(view)
    var activityHash: Int = 0
        private set

    init {
        findActivity(view)?.apply {
            activityHash = hashCode()
        }
        view.addOnAttachStateChangeListener(this)
    }

    val imageView: ImageView?
        get() = imageViewRef.get()

    open fun showBitmap(bitmap: Bitmap) {
        Handler(Looper.getMainLooper()).post {
            imageViewRef.get()?.apply {
                setImageBitmap(bitmap)
            }
        }
    }

    open fun release(): Boolean {
        imageViewRef.get()?.apply {
            setImageBitmap(null)
            removeOnAttachStateChangeListener(this@ImageRequest)
        }
        CacheManager.getInstance().remove(this)
        return true
    }

    private fun findActivity(view: View): Activity? {
        val v = view.context
        if (v is Activity) {
            return v
        } else {
            val parent = view.parent
            if (parent is View) {
                return findActivity(parent)
            } else {
                return null
            }
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
    }

    override fun onViewAttachedToWindow(v: View) {
        findActivity(v)?.apply {
            activityHash = hashCode()
        }
    }
}
