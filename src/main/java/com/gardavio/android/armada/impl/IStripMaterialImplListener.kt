package com.gardavio.android.armada.impl

interface IStripMaterialImplListener {

    fun stripLoaded()

    fun stripFailed(error: String)
}
