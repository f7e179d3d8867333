package com.gardavio.android.armada.impl.cms

import android.content.Context
import android.view.View
import com.android.cms.ads.model.NativeAd
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.MaterialReporter
import java.util.concurrent.TimeUnit

class CmsNativeMaterial(private val ad: NativeAd) : EmbeddedMaterialImpl() {

    override fun getIconUrl(): String? {
        return ad.icon?.url
    }

    override fun getBannerUrl(): String? {
        return ad.main?.url
    }

    override fun getHeightWidthRatio(): Float {
        return if (ad.main != null && ad.main.w > 0) {
            ad.main.h.toFloat() / ad.main.w
        } else {
            super.getHeightWidthRatio()
        }
    }

    override fun getActionTitle(): String? {
        return ad.cta
    }

    override fun getTitle(): String? {
        return ad.title
    }

    override fun getDescription(): String? {
        return ad.desc
    }

    override fun getMaterialType(): Int {
        return MaterialType.TYPE_CMS_NATIVE
    }

    override fun getDefaultExpireTime(): Long {
        return TimeUnit.MINUTES.toMillis(15)
    }

    override fun registerView(context: Context, view: View): Boolean {
        view.setOnClickListener(ClickListener(this))
        return true
    }

    override fun unRegisterView() {
        // do nothing
    }

    override fun destroy() {
        MaterialReporter.reportEmbeddedMaterial(this)
    }

    override fun onRecordImpression() {
        ad.onExposure()
    }

    private class ClickListener(val outer: CmsNativeMaterial) : View.OnClickListener {

        override fun onClick(view: View) {
            outer.ad.onClick()
            outer.onClick()
        }
    }

}
