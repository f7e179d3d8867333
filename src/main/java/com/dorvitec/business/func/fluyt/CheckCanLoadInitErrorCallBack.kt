/*
 * Reports OnError to the wrapped callback whatever init status arrives; the status is never read.
 */
package com.dorvitec.business.func.fluyt

import com.dorvitec.business.wwkk

/**
 * 网络状态读取失败时重新初始化，完成后按失败回调
 */
class CheckCanLoadInitErrorCallBack(private val back: FluytManager.OnCheckCanLoadCallBack) : wwkk.InitCallBack {
    override fun onInitResult(status: wwkk.WKBaseInitStatus) {
        back.OnError()
    }
}
