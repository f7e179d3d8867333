package com.gardavio.android.armada.impl

abstract class NotificationMaterialImpl : MaterialImpl() {

    abstract fun showAsNotification()
}
