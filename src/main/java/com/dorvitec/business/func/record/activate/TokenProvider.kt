/*
 * Supplies the activation token and runs queued actions once a valid token exists. If a delegate
 * is set, token reads and checks go to it. Otherwise the token is read from stored settings, and a
 * missing token or a version change since the last activation starts activation through Activator.
 * tokenVaildAction queues callbacks and runs them either at once or when Activator reports a
 * token.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context
import android.text.TextUtils
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.util.concurrent.CopyOnWriteArrayList

object TokenProvider {
    private var mDelegate: ITokenProviderDelegate? = null


    fun setTokenProviderDelegate(newDelegate: ITokenProviderDelegate) {
        mDelegate = newDelegate
    }

    fun getToken(context: Context?): String? {
        return if (mDelegate != null) {
            // With a delegate set, context must be non-null or the call throws.
            mDelegate!!.getToken(context!!)
        } else SharePreUtils.getInstance()
            .getStringValue(SettingId.ACTIVATE_TOKEN)
    }


    fun checkToken(context: Context?): Boolean {
        if (mDelegate != null) {
            return mDelegate!!.checkToken(context!!)
        }
        // A stored token counts as valid only if the app version has not changed since the last
        // activation. Otherwise activation is started and false is returned.
        if (!TextUtils.isEmpty(getToken(context)) && !isUpgrade(context)) {
            return true
        }
        Activator.getInstance(context!!).activate()
        return false
    }


    //是否是升级后首次启动
    fun isUpgrade(context: Context?): Boolean {
        val curVersion = Utils.getVersionCode(context!!)
        val lastVersion: Int = SharePreUtils.getInstance(context)
            .getIntValue(SettingId.LAST_ACTIVATE_VERSION)
        // Zero means no version was stored, which is not treated as an upgrade. For example,
        // current 12 with stored 11 returns true.
        return if (lastVersion == 0) false else curVersion != lastVersion
    }


    private var callBacks: CopyOnWriteArrayList<TokenVaildActionCallBack>? = null
    private var mTokenListener: Activator.OnTokenAvailable? = null
    interface TokenVaildActionCallBack {
        fun onSuccess()
    }

    /**
     * 保证token有效
     */
    @Synchronized
    fun tokenVaildAction(back: TokenVaildActionCallBack?) {
        if (back == null) return
        if (callBacks == null) {
            callBacks = CopyOnWriteArrayList<TokenVaildActionCallBack>()
        }
        callBacks!!.add(back)
        // Only one listener is created, however many callbacks are queued, and it runs all of
        // them.
        if (mTokenListener == null) {
            mTokenListener = object : Activator.OnTokenAvailable {
                override fun onTokenAvailable(token: String) {
                    mTokenListener = null
                    if (callBacks != null) {
                        for (b in callBacks!!) {
                            b.onSuccess()
                            callBacks!!.remove(b)
                        }
                    }
                }
            }
        }

        val applicationContext = wwkk.app().applicationContext
        val activator = Activator.getInstance(applicationContext)
        activator.registerActivateListener(mTokenListener)

        // When this returns false, checkToken has already started activation, and the registered
        // listener runs the queue later.
        val checkToken: Boolean = checkToken(wwkk.app())
        if (checkToken) {
            activator.unregisterActivateListener(mTokenListener)
            mTokenListener = null
            // CopyOnWriteArrayList iterates over a snapshot, so removing each callback while
            // looping is allowed and every queued callback runs once.
            for (b in callBacks!!) {
                b.onSuccess()
                callBacks!!.remove(b)
            }
        }
    }

    /**
     * 移除tokenValidAction
     */
    @Synchronized
    fun removeTokenValidAction(back: TokenVaildActionCallBack): Boolean {
        // Returns false when no callback has ever been queued or when back is not in the queue.
        val remove = if (callBacks != null) {
            callBacks!!.remove(back)
        } else {
            false
        }
        return remove
    }
}
