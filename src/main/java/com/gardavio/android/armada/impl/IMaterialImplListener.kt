package com.gardavio.android.armada.impl

interface IMaterialImplListener {

    fun onClick()

    fun onClose()

    fun onSSPShown()
}
