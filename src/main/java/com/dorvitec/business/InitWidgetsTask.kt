/*
 * Runnable that makes its thread a Looper thread, checks the app signature, sets up the install
 * referrer, optionally starts anti-cheat, registers a network-change receiver, then blocks in
 * Looper.loop().
 */
package com.dorvitec.business

import android.os.Looper
import com.dorvitec.business.atc.AntiCheatHelper
import com.dorvitec.business.func.referrer.InstallReferrer
import com.dorvitec.business.receiver.WKBaseNetworkConnectChangedReceiver
import com.dorvitec.business.verify.SignatureVerifier

internal object InitWidgetsTask : Runnable {

    override fun run() {
        Looper.prepare()

        //SDK能否正常使用校验
        SignatureVerifier.checkSignatureValid(wwkk.app())

        InstallReferrer.setup(wwkk.app())

        // init!! throws if the account init is null, which stops the remaining setup, including
        // receiver registration.
        wwkk.account().init!!.let { init ->
            if (init.isAnticheat) {
                AntiCheatHelper.get()!!.init()
            }
        }

        //注册网络变化监听
        WKBaseNetworkConnectChangedReceiver.register(wwkk.app().applicationContext)

        Looper.loop()
    }
}
