/*
 * Inflates the given layout once, using the application returned by wwkk.app() as the inflation
 * context, and serves each view an ICustomMaterialView consumer asks for by looking it up by a
 * fixed id inside that one inflated tree. No lookup result is cached, so every getter searches the
 * tree again, and the layout must contain views with these ids.
 */
package com.dorvitec.business.func.fluyt

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.gardavio.android.armada.api.ICustomMaterialView
import com.dorvitec.business.R
import com.dorvitec.business.wwkk

class DefaultCustomMaterialView(layoutId: Int) : ICustomMaterialView {
    /**
     * Inflated with a null parent, so the root is attached to nothing and its XML layout params
     * are not applied until a caller adds it to a container.
     */
    private val mRoot: View = LayoutInflater.from(wwkk.app()).inflate(layoutId, null)
    override fun getRootView(): View {
        return mRoot
    }

    override fun getTitleView(): View {
        return mRoot.findViewById(R.id.title)
    }

    override fun getIconView(): View {
        return mRoot.findViewById(R.id.icon)
    }

    override fun getBannerView(): View {
        return mRoot.findViewById(R.id.banner)
    }

    override fun getDescriptionView(): View {
        return mRoot.findViewById(R.id.description)
    }

    override fun getCTAView(): View {
        return mRoot.findViewById(R.id.cta)
    }

    override fun getAdChoiceView(): View {
        return mRoot.findViewById(R.id.ad_choice)
    }

    override fun getAdTagView(): View {
        return mRoot.findViewById(R.id.tag)
    }

    /**
     * Only this getter and the next one read their result as ImageView, so the views with these
     * two ids must be ImageViews.
     */
    override fun getOptOutView(): ImageView {
        return mRoot.findViewById(R.id.opt_out_view)
    }

    override fun getFlurryBrandLogo(): ImageView {
        return mRoot.findViewById(R.id.flurry_brand_logo)
    }
}
