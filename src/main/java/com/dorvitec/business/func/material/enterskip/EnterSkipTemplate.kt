/*
 * Provides the enter-skip native layout for the WKBaseCustomView contract. Each instance inflates
 * one layout, and each getter looks up one child of it by id.
 */
package com.dorvitec.business.func.material.enterskip

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.dorvitec.business.R
import com.dorvitec.business.func.fluyt.WKBaseCustomView
import com.dorvitec.business.wwkk

class EnterSkipTemplate : WKBaseCustomView {
    /**
     * Inflated with the application context and no parent, so it has no parent layout params until
     * the caller attaches it.
     */
    private val rootView: View = LayoutInflater.from(wwkk.app())
        .inflate(R.layout.template_wkbase_enter_skip_native, null)

    /**
     * Width is 1.2 times the height; for example, 360 wide gives 300 high.
     */
    override fun widthHeightRatio() = 1.2f
    
    override fun getRootView(): View {
        return rootView
    }

    override fun getBannerView(): View {
        // Looked up on every call rather than cached.
        return rootView.findViewById(R.id.banner)
    }

    override fun getIconView(): View {
        return rootView.findViewById(R.id.icon)
    }

    override fun getTitleView(): View {
        return rootView.findViewById(R.id.title)
    }

    override fun getDescriptionView(): View {
        return rootView.findViewById(R.id.description)
    }

    override fun getAdChoiceView(): View {
        return rootView.findViewById(R.id.ad_choice)
    }

    override fun getCTAView(): View {
        return rootView.findViewById(R.id.cta)
    }

    override fun getAdTagView(): View {
        return rootView.findViewById(R.id.tag)
    }

    override fun getOptOutView(): ImageView {
        return rootView.findViewById(R.id.opt_out_view)
    }

    override fun getFlurryBrandLogo(): ImageView {
        return rootView.findViewById(R.id.flurry_brand_logo)
    }
}
