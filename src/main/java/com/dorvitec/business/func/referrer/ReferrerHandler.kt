/*
 * Holds the latest referrer and uploads it once an activation token exists. handle records the
 * referrer and registers a token listener with Activator. If TokenProvider already has a token,
 * handle drops the listener and uploads at once; otherwise the listener uploads when a token
 * arrives. A 200 response stores the current version code in preferences, and every response is
 * recorded with a formatted time and its code.
 */
package com.dorvitec.business.func.referrer

import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.net.okhttp.HttpClientCallback
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

object ReferrerHandler {
    var localReferrer: String? = null
        private set

    /**
     * Set to null on the immediate-upload path, so any later handle call registers and unregisters
     * null.
     */
    private var mTokenListener: Activator.OnTokenAvailable? = object : Activator.OnTokenAvailable {
        override fun onTokenAvailable(token: String) {
            uploadAction()
        }
    }

    fun handle(refer: String) {
        if (TextUtils.isEmpty(refer)) {
            return
        }
        localReferrer = refer

        // The non-null assertion holds because the field was just set from a non-empty string.
        wwkk.dp().record(DPConst.PREFIX_COMMERCIAL + DPConst.REFERRER_PREFIX, localReferrer!!)

        // 检查激活功能
        val applicationContext = wwkk.app().applicationContext
        val activator = Activator.getInstance(applicationContext)

        activator.registerActivateListener(mTokenListener)

        //检查是否已经激活
        if (TokenProvider.checkToken(wwkk.app())) {
            //注销监听器
            activator.unregisterActivateListener(mTokenListener)
            mTokenListener = null
            uploadAction()
        }
    }


    /**
     * orEmpty sends an empty string if no referrer has been set.
     */
    private fun uploadAction() {
        wwkk.http().post(
            StringFog.decrypt(""),
            hashMapOf<String, Any>(
                StringFog.decrypt("") to localReferrer.orEmpty()
            ),
            object : HttpClientCallback<Any>() {
                // On error nothing is stored and nothing is recorded.
                override fun onError(e: Exception) {

                }

                override fun onResponse(errorCode: Int, result: String?) {
                    if (errorCode == 200) {
                        SharePreUtils.getInstance().putInt(
                            StringFog.decrypt(""),
                            Utils.getVersionCode(wwkk.app())
                        )
                    }

                    wwkk.dp().record(
                        StringFog.decrypt(""), hashMapOf<String, Any>(
                            StringFog.decrypt("") to Utils.transferLongToDate(StringFog.decrypt(""), System.currentTimeMillis()),
                            StringFog.decrypt("") to errorCode
                        )
                    )
                }
            })
    }
}
