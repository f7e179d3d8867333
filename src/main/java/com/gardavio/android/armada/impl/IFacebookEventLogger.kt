package com.gardavio.android.armada.impl

interface IFacebookEventLogger {

    fun recordFBEvent(event: String)
}
