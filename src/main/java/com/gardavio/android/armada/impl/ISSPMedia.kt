package com.gardavio.android.armada.impl

import android.view.View

interface ISSPMedia {

    fun getMediaView(): View?

    fun loadMedia()

    fun recycle()

    fun supportCut(): Boolean
}
