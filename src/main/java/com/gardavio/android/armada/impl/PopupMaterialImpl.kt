package com.gardavio.android.armada.impl

abstract class PopupMaterialImpl : MaterialImpl() {

    abstract fun showAsPopup(): Boolean

    open fun showAsPopup(animEnter: Int, delay: Long, timeout: Long): Boolean {
        return showAsPopup()
    }
}
