package com.gardavio.android.armada.impl

interface ILoadImplListener {

    fun onLoadSucceed(data: MaterialImpl)

    fun onLoadSucceed(result: List<MaterialImpl?>)

    fun onLoadFailed(e: Throwable)

    fun onLoadFailed(errCode: Int)

    fun onLoadFailed(errCode: Int, errMsg: String?)

    fun onLoadFailed(errMsg: String?)

    fun recordErrorCode(event: String, errCode: Int)

    fun onEcpmUpdated(newEcpm: Double)

    fun onEcpmUpdateFailed()
}
