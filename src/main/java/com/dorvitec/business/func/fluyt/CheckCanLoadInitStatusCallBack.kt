/*
 * Turns an init result into exactly one of three outcomes on the wrapped callback.
 */
package com.dorvitec.business.func.fluyt

import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

/**
 * 初始化未完成时先初始化，完成后再判断网络与 token
 */
class CheckCanLoadInitStatusCallBack(private val back: FluytManager.OnCheckCanLoadCallBack) : wwkk.InitCallBack {
    override fun onInitResult(status: wwkk.WKBaseInitStatus) {
        // Status NONE reports OnError and skips both the network check and the token check.
        if (status == wwkk.WKBaseInitStatus.NONE) {
            back.OnError()
            return
        }
        val netWorkIsEnable = Utils.isNetworkAvailable(wwkk.app().applicationContext)
        // With no network, checkToken is not even called. Either failure reports OnTokenFail, and
        // only when both checks pass is OnSuccess reached.
        if (!netWorkIsEnable || !TokenProvider.checkToken(wwkk.app())) {
            back.OnTokenFail()
            return
        }
        back.OnSuccess()
    }
}
