/*
 * Resets a material container before reuse: it restores the padding captured on first use and
 * empties the banner container.
 */
package com.dorvitec.business.func.fluyt

import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.IEmbeddedMaterial

/**
 * 每次放入新素材前整理素材容器的边距与 Banner 容器
 */
class MaterialViewBorderDelegate {

    private var mOriginalPadding: IntArray? = null

    /**
     * 恢复容器最初的边距，去掉上一个素材留下的调整
     */
    fun adjustBorder(view: View, material: IEmbeddedMaterial) {
        // Captured only on the first call, so every later call restores those first values. For
        // example, 8,4,8,4 comes back even after a material set the padding to 0.
        val padding = mOriginalPadding ?: intArrayOf(
            view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom
        ).also { mOriginalPadding = it }
        view.setPadding(padding[0], padding[1], padding[2], padding[3])
    }

    /**
     * 清空 Banner 容器中上一个素材的媒体视图
     */
    fun adjustBannerBorder(banner: ViewGroup, material: IEmbeddedMaterial) {
        banner.removeAllViews()
        banner.clipToPadding = true
    }
}
