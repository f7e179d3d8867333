package com.gardavio.android.armada.cache

import android.content.Context

/**
 * Kind of a material image: banner or icon. Gives the bounds an image is decoded to.
 */
enum class MaterialImageType {
    Bn {
        override fun getMaxWidth(context: Context): Int {
            return context.resources.displayMetrics.widthPixels
        }

        override fun getMaxHeight(context: Context): Int {
            return 0
        }
    },
    Ic {
        override fun getMaxWidth(context: Context): Int {
            return (ICON_SIZE_DP * context.resources.displayMetrics.density).toInt()
        }

        override fun getMaxHeight(context: Context): Int {
            return (ICON_SIZE_DP * context.resources.displayMetrics.density).toInt()
        }
    };

    abstract fun getMaxWidth(context: Context): Int

    abstract fun getMaxHeight(context: Context): Int

    companion object {
        private const val ICON_SIZE_DP = 96
    }
}
