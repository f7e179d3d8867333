/*
 * Handles Firebase Cloud Messaging events. Each incoming message goes first to the OPA path, then
 * to the push assist, and otherwise to FPushUtil. A refreshed token is saved to shared preferences
 * and registered with AppsFlyer for uninstall tracking. For OPA accounts, the token is also bound
 * through OpaHelper.
 */
package com.dorvitec.business.func.firebase.push

import com.appsflyer.AppsFlyerLib
import com.cloud.opa.OpaHelper
import com.`fun`.pocket.games.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.nip.e.BindType
import com.nip.e.Channel
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

class FMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        wwkk.log(StringFog.decrypt(""),StringFog.decrypt("") + message.data)
        //use opa to publish PUSH
        if(handleByOpa(message)){
            wwkk.log(StringFog.decrypt(""),StringFog.decrypt(""))
            return
        }
        //use f_push
        try {
            // A true result means the assist showed the notification itself, which is recorded as
            // a foreground show; false, or a null assist, falls back to FPushUtil.
            if (wwkk.fpush().firebasePushAssist?.dispatchNotification(message) == true) {
                wwkk.dp().recordNoFireBase(
                    DPConst.FIREBASE_NOTIFICATION_SHOW_FOREGROUND, 1
                )
            } else {
                FPushUtil.handleMessage(wwkk.app().applicationContext, message)
            }
        } catch (e: Exception) {
            // Crash reporting is wrapped separately so that a failure there cannot escape the
            // handler.
            try {
                FirebaseCrashlytics.getInstance().recordException(e)
            } catch (r: Exception) {

            }
            e.printStackTrace()
        }
    }


    private fun handleByOpa(message: RemoteMessage?):Boolean{
        // A missing init value throws here, and because handleByOpa is called before the try
        // block, that exception leaves onMessageReceived.
        val account = wwkk.account().init ?: throw NullPointerException()
        if(account.isOpa){
            if(message == null) return false
            val data = message.data
            if(data != null){
                val type = data[StringFog.decrypt("")]
                val payload = data[StringFog.decrypt("")]
                // Only a message whose type field matches the expected value and that carries a
                // payload goes to OpaHelper; every other message returns false.
                if(StringFog.decrypt("") == type && payload != null){
                    OpaHelper.processThirdPartyData(payload)
                    return true
                }
            }
        }
        return false
    }


    override fun onNewToken(s: String) {
        wwkk.log(StringFog.decrypt("") + s)
        // The stored token is read before it is overwritten, so the recorded event says whether
        // the new token equals the old one.
        val beforeInstanceId = SharePreUtils.getInstance().getString(FPushUtil.SHARE_PFS_KEY, StringFog.decrypt(""))
        wwkk.dp().recordNoFireBase(DPConst.FIREBASE_REFRESH_TOKEN_CALLBACK, beforeInstanceId == s)
        SharePreUtils.getInstance().putString(FPushUtil.SHARE_PFS_KEY, s)
        // 绑定到AF UNINSTALL
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, s)
        //绑定到第三方平台
        val account = wwkk.account().init
        // Unlike handleByOpa, a null account here just skips the binding instead of throwing.
        if (account != null) {
            if (account.isOpa) {
                OpaHelper.bindToken(Channel.FCM, s, null, BindType.UPDATE)
            }
        }
    }
}
