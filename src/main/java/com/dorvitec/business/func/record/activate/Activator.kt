/*
 * Keeps a single instance that runs device activation and stores the resulting token. Construction
 * moves any upgrade-era token into the old-token slot, starts a background HandlerThread and
 * registers an ActivateAssist and result listener with ActivateClient. activate() either hands the
 * work to an optional delegate or posts a request on the handler thread. Both paths end in
 * activateFinished, which parses the token, records outcome events, persists it and notifies
 * OnTokenAvailable listeners. updateToken stores a new token without reactivating, and the
 * isActivating flag blocks overlapping runs until it is cleared.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.text.TextUtils
import com.cloud.sdk.activate.ActivateClient
import com.cloud.sdk.activate.ActivateResult
import com.cloud.sdk.activate.IActivateListener
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

class Activator private constructor(context: Context) {

    /**
     * Held as the application context so the long-lived singleton does not keep a shorter-lived
     * context alive.
     */
    private val mContext: Context = context.applicationContext

    /**
     * Bound to the background thread's looper in init; every use goes through ?., so posts made
     * before init would be silently dropped.
     */
    private var mHandler: Handler? = null

    private var activateAssist: ActivateAssist? = null

    private var mDelegate: IActivatorDelegate? = null

    /**
     * Guarded by synchronizing on the list itself; registration skips null and duplicates, so each
     * listener is called once per token.
     */
    private val mListeners: ArrayList<OnTokenAvailable> = ArrayList()

    fun getActivateAssist(): ActivateAssist? {
        return activateAssist
    }

    fun registerActivateListener(available: OnTokenAvailable?) {
        synchronized(mListeners) {
            if (available != null && !mListeners.contains(available))
                mListeners.add(available)
        }
    }

    fun unregisterActivateListener(available: OnTokenAvailable?) {
        synchronized(mListeners) {
            mListeners.remove(available)
        }
    }

    /**
     * Copies the list under the lock and calls listeners outside it, so a listener may register or
     * unregister during notification without a concurrent-modification failure.
     */
    private fun notifyTokenAvailable(token: String) {
        val arr = synchronized(mListeners) {
            mListeners.toTypedArray()
        }
        arr.forEach {
            it.onTokenAvailable(token)
        }
    }

    fun interface OnTokenAvailable {
        fun onTokenAvailable(token: String)
    }

    /**
     * Called by ActivateClient when SDK activation ends; it marks completion before recording the
     * server region.
     */
    private val mActivateListener: IActivateListener = object : IActivateListener {
        override fun onActivateResult(result: ActivateResult?) {
            isActivateComplete = true
            wwkk.Ext.setCurWKBaseInitStatus(wwkk.WKBaseInitStatus.COMPLETE)
            wwkk.loge(StringFog.decrypt("") + result?.token)
            try {
                // Failure here is caught so that it cannot stop the token from being processed.
                ServerLocator.recordServerRegion(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // When the result or its token is null, the client's current token is used instead.
            val token = result?.token ?: ActivateClient.getInstance().token
            activateFinished(token)
        }
    }

    init {
        // On upgrade, the parsed login token is kept as the old token, or else the previous
        // activation token. The current token is then cleared, so getActivateType later returns 1
        // and setupOldToken passes that value to the client.
        if (TokenProvider.isUpgrade(mContext)) {
            val loginToken = wwkk.ibc().getLoginToken()
            val finalToken = parseToken(loginToken)
            if (!TextUtils.isEmpty(finalToken)) {
                SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, finalToken)
            } else {
                //无登录token时，仍取旧激活token
                val oldToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_TOKEN)
                if (!TextUtils.isEmpty(oldToken)) {
                    SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_OLD_TOKEN, oldToken)
                }
            }
            SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, null)
        }
        init(mContext)
    }

    private fun init(context: Context) {
        // The thread is started before its looper is taken and is never quit, so it lives as long
        // as the singleton.
        val thread = HandlerThread(StringFog.decrypt(""))
        thread.start()
        mHandler = Handler(thread.looper)
        initActivate(context)
    }

    private fun initActivate(context: Context) {
        val assist = ActivateAssist(context)
        activateAssist = assist
        ActivateClient.getInstance().initialize(assist, mActivateListener)
    }

    @Volatile
    var isActivating = false
    private var mStartActivateTime: Long = 0

    /**
     * Returns 1 when any old token is stored, for example after an upgrade or any earlier
     * successful finish (activateFinished writes that slot), and 0 on a fresh install with nothing
     * stored.
     */
    private fun getActivateType(): Int {
        val oldToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN)
        return if (!TextUtils.isEmpty(oldToken)) 1 else 0
    }

    fun setDelegate(mDelegate: IActivatorDelegate) {
        this.mDelegate = mDelegate
    }

    /**
     * The synchronized check plus the flag make a second call during a run log and return. On the
     * delegate path the flag is cleared in its callback; an empty delegate result skips
     * activateFinished entirely.
     */
    @Synchronized
    fun activate() {
        if (isActivating) {
            wwkk.loge(StringFog.decrypt(""))
            return
        }
        isActivating = true
        if (mDelegate != null) {
            mStartActivateTime = SystemClock.elapsedRealtime()
            wwkk.loge(StringFog.decrypt(""))
            mDelegate?.activate(object : IActivatorDelegate.IActivateResult {
                override fun onResult(result: String) {
                    isActivating = false
                    wwkk.loge(StringFog.decrypt("") + result)
                    if (!TextUtils.isEmpty(result))
                        activateFinished(result)
                }
            })
            return
        }

        // Without a delegate, the request runs on the background thread. The flag is cleared only
        // by the runnable that activateFinished posts.
        mHandler?.post {
            mStartActivateTime = SystemClock.elapsedRealtime()
            wwkk.loge(StringFog.decrypt(""))
            val type = getActivateType()
            when (type) {
                0 -> {
                    wwkk.dp()
                        .recordNoFireBase(DPConst.ACTIVATE_REQUEST, StringFog.decrypt(""))
                }

                1 -> {
                    wwkk.dp()
                        .recordNoFireBase(DPConst.ACTIVATE_REQUEST, StringFog.decrypt(""))
                }
            }
            // Must run before ActivateClient.activate so that the request carries the previous
            // token.
            setupOldToken(type)
            ActivateClient.getInstance().activate(mContext, type)
        }
    }

    /**
     * 在升级场景需要把原来的激活码赋值给当前激活码
     */
    private fun setupOldToken(type: Int) {
        if (type == 0) {
            return
        }
        val oldToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN)
        // Sets the client token to a fixed prefix followed by the stored old token; a missing old
        // token still produces the prefix alone.
        ActivateClient.getInstance().setToken(StringFog.decrypt("") + oldToken)
    }

    @Synchronized
    private fun activateFinished(result: String?) {
        // Posted before the empty check, so isActivating is cleared three seconds later even when
        // no token arrived.
        mHandler?.postDelayed(runnable, 3000)
        if (TextUtils.isEmpty(result)) {
            return
        }
        val finalToken = parseToken(result)

        val storageToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN)
        wwkk.loge(StringFog.decrypt("") + result)
        wwkk.loge(StringFog.decrypt("") + storageToken)

        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = finalToken
        params[StringFog.decrypt("")] = storageToken ?: ""
        // Stays false on the delegate path unless the SDK listener has fired at some point,
        // because only that listener sets it.
        params[StringFog.decrypt("")] = isActivateComplete
        // Elapsed milliseconds since the start time set in activate().
        params[StringFog.decrypt("")] = SystemClock.elapsedRealtime() - mStartActivateTime
        // A token is rejected when parsing yields nothing or it equals the stored old token. For
        // example, a reactivation that returns the same token records the invalid event and saves
        // and notifies nothing.
        if (TextUtils.isEmpty(finalToken) || finalToken == storageToken) {
            wwkk.dp().recordNoFireBase(DPConst.ACTIVATE_TOKEN_INVALID, params)
            return
        }

        wwkk.dp().recordNoFireBase(DPConst.ACTIVATE_FINISH, params)

        // On success, saves the version code, the token in both slots and a timestamp, then
        // notifies listeners on the calling thread.
        val currentVersionCode = Utils.getVersionCode(mContext)
        wwkk.loge(StringFog.decrypt(""), StringFog.decrypt("") + currentVersionCode)
        SharePreUtils.getInstance(mContext).setIntValue(SettingId.LAST_ACTIVATE_VERSION, currentVersionCode)
        SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_TOKEN, finalToken)
        SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, finalToken)
        SharePreUtils.getInstance(mContext).putLong(StringFog.decrypt(""), System.currentTimeMillis())
        notifyTokenAvailable(finalToken)
    }

    /**
     * An empty pattern returns the whole string; trailing empty pieces are dropped, as Java's
     * String.split does.
     */
    private fun splitTokens(rawToken: String, pattern: String): List<String> {
        if (pattern.isEmpty()) return listOf(rawToken)
        return rawToken.split(Regex(pattern))
            .dropLastWhile { it.isEmpty() }
    }

    /**
     * Splits the raw value into entries and each entry into a key and a value. The trimmed value
     * of the first entry whose key matches becomes the token. If nothing matches, the whole raw
     * string is kept, and a fixed substring is then removed.
     */
    private fun parseToken(rawToken: String?): String {
        if (TextUtils.isEmpty(rawToken)) return ""

        var finalToken = rawToken!!

        for (token in splitTokens(rawToken, StringFog.decrypt(""))) {
            val tokens = splitTokens(token, StringFog.decrypt(""))
            // Entries without a separator are skipped; pieces beyond the second are ignored.
            if (tokens.size > 1) {
                val k = tokens[0].trim { it <= ' ' }
                val v = tokens[1].trim { it <= ' ' }
                if (StringFog.decrypt("") == k) {
                    finalToken = v
                    break
                }
            }
        }
        return finalToken.replace(StringFog.decrypt(""), "")
    }

    /**
     * 支持不重新激活情况下更新token
     */
    fun updateToken(rawToken: String) {
        // Compared with TokenProvider's current token, not the old-token slot. Empty or unchanged
        // tokens cause no writes and no notification.
        val finalToken = parseToken(rawToken)
        if (TextUtils.isEmpty(finalToken) ||
            finalToken == TokenProvider.getToken(wwkk.app())
        ) {
            return
        }

        val currentVersionCode = Utils.getVersionCode(mContext)
        SharePreUtils.getInstance(mContext).setIntValue(SettingId.LAST_ACTIVATE_VERSION, currentVersionCode)
        SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_TOKEN, finalToken)
        SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, finalToken)

        // Preferences are written on the caller's thread, while the client update and listener
        // calls happen later on the background thread.
        mHandler?.post {
            ActivateClient.getInstance().setToken(finalToken)
            notifyTokenAvailable(finalToken)
        }
    }

    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            isActivating = false
        }
    }

    companion object {
        /**
         * Shared through the companion and not volatile; set true only by the SDK listener and
         * never reset here.
         */
        private var isActivateComplete: Boolean = false

        @Volatile
        private var sIns: Activator? = null

        /**
         * Double-checked locking on the volatile field; the context passed on later calls is
         * ignored once the instance exists.
         */
        fun getInstance(context: Context): Activator {
            if (sIns == null) {
                synchronized(this) {
                    if (sIns == null) {
                        sIns = Activator(context)
                    }
                }
            }
            return sIns!!
        }
    }
}
