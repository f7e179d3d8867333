/*
 * A FrameLayout that builds a displayed material view from a caller-supplied ICustomMaterialView.
 * registerCustomMaterialView clears the layout, wraps the custom view and puts a media view into
 * its banner slot. It then adds an ad-choice icon, registers the wrapper with Fluyt.armada, and
 * fills the title, icon, description and call-to-action from the material. Finally it places the
 * returned default view at the back and reports the material as shown. A
 * MaterialViewBorderDelegate, created on first use, sets borders on both this layout and the
 * banner.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.android.fluyt.sdk.Fluyt
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.MediaStyle
import com.dorvitec.business.R

class WKBaseMaterialViewCompat : FrameLayout {

    private var mBorderDelegate: MaterialViewBorderDelegate? = null

    fun getBorderDelegate(): MaterialViewBorderDelegate {
        if (mBorderDelegate == null) {
            mBorderDelegate = MaterialViewBorderDelegate()
        }
        return mBorderDelegate!!
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    @JvmOverloads
    fun registerCustomMaterialView(
        view: ICustomMaterialView?,
        material: IEmbeddedMaterial?,
        mediaStyle: Int = MediaStyle.MEDIA_STYLE_ORIGINAL
    ) {
        // Either argument being null returns silently, without clearing current children or
        // calling onShown.
        if (view == null || material == null) {
            return
        }

        getBorderDelegate().adjustBorder(this, material)

        // Removes views left by a previous registration so that repeated calls do not stack
        // content.
        removeAllViews()

        val customMaterialView = WKBaseCustomViewWrapper(view)

        val bannerView = customMaterialView.bannerView

        // 渲染Media
        if (null != bannerView && bannerView is ViewGroup) {
            // Only a banner that is a ViewGroup can host media. createMaterialMediaView may return
            // null, in which case the style, material and fit type are skipped and nothing is
            // added.
            getBorderDelegate().adjustBannerBorder(bannerView, material)
            val mediaView = Fluyt.armada.createMaterialMediaView()
            mediaView?.let {
                it.setMediaStyle(mediaStyle)
            }
            mediaView?.let {
                it.setEmbeddedMaterial(material)
            }
            mediaView?.let {
                it.setFitType(1)
            }
            val mediaViewContent = mediaView?.view
            if (null != mediaViewContent) {
                // Full width and content height inside the banner.
                mediaViewContent.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                (customMaterialView.bannerView as ViewGroup).addView(mediaViewContent)
            }
        }

        // 添加AdChoice图标
        val adChoiceContainer = customMaterialView.adChoiceView
        // An ad-choice container that is a ViewGroup gets a new icon inside it. Otherwise, if the
        // original view has no adChoiceView, an icon is pinned to this layout's bottom-end corner
        // and stored on the wrapper. In any remaining case no icon is added.
        if (null != adChoiceContainer && adChoiceContainer is ViewGroup) {
            val adChoiceView = createAdChoiceView(context)
            adChoiceContainer.addView(adChoiceView)
        } else if (view.adChoiceView == null) {
            val adChoiceView = createAdChoiceView(context)
            adChoiceView.layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                }

            adChoiceView.setImageResource(R.drawable.ad_choice)
            this.addView(adChoiceView)
            // Stored before registration, so the wrapper handed to Fluyt.armada already carries
            // this icon.
            customMaterialView.adChoiceView = adChoiceView
        }


        // 注册素材View
        val _defaultView = if (customMaterialView.isWKBaseCustomView) {
            // Wrappers flagged isWKBaseCustomView also pass their widthHeightRatio, while others
            // use the two-argument overload. The returned default view may be null.
            Fluyt.armada.registerCustomMaterialView(
                customMaterialView, material, customMaterialView.widthHeightRatio()
            )
        } else {
            Fluyt.armada.registerCustomMaterialView(customMaterialView, material)
        }

        // Text and images are filled after registration, and only when a slot is the expected
        // widget type; slots of other types are left untouched.
        customMaterialView.titleView?.also {
            if (it is TextView) {
                it.text = material.title
            }
        }
        customMaterialView.iconView?.also {
            if (it is ImageView) {
                // A missing icon or empty description hides its view with GONE. An empty action
                // title instead falls back to the open_connection string.
                if (material.hasIcon()) {
                    material.loadIcon(it)
                } else {
                    it.visibility = View.GONE
                }
            }
        }
        customMaterialView.descriptionView?.also {
            if (it is TextView) {
                if (!TextUtils.isEmpty(material.description)) {
                    it.text = material.description
                } else {
                    it.visibility = View.GONE
                }
            }
        }
        customMaterialView.ctaView?.also {
            if (it is TextView) {
                if (!TextUtils.isEmpty(material.actionTitle)) {
                    it.text = material.actionTitle
                } else {
                    it.setText(R.string.open_connection)
                }
            }
        }

        _defaultView?.also {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )

            (it.parent as? ViewGroup)?.removeView(it)

            // Index 0 places the default view beneath children already added, such as the
            // bottom-end ad-choice icon.
            this.addView(it, 0)
        }

        // Called on every registration that passes the null check, whether or not media or a
        // default view was added.
        material.onShown()
    }

    /**
     * Returns an unattached icon with wrap-content margin layout params; callers choose where to
     * add it.
     */
    private fun createAdChoiceView(context: Context): ImageView {
        val adChoiceView = ImageView(context)
        adChoiceView.layoutParams =
            ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
            )
        adChoiceView.setImageResource(R.drawable.ad_choice)
        return adChoiceView
    }
}
