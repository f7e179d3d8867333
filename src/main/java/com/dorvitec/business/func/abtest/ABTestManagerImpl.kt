/*
 * Wraps the ABTestClient singleton behind ABTestManager, and registers one lazily created instance
 * with wwkk.Ext. init sets debug mode, adds a diversion id to the account's auto-trigger list and
 * initializes the client. It then marks the manager initialized and fires any pending listener
 * once. Tokens reach the client from Activator callbacks and, at init, from a stored token that
 * passes TokenProvider.checkToken. Parameter, diversion and membership calls pass straight through
 * to the client.
 */
package com.dorvitec.business.func.abtest

import android.text.TextUtils
import com.cloud.sdk.abtest.ABTestClient
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.TrustUtils
import com.dorvitec.business.utils.Utils

class ABTestManagerImpl private constructor() : ABTestManager {

    private var mInitializeListener: ABTestManager.OnInitializeListener? = null

    override fun getExperimentMark(): String{
        val testClient = ABTestClient.getInstance()
        return testClient.experimentMark
    }
    override fun init() {
        val holder = wwkk.getToken()
        ABTestClient.setDebugMode(wwkk.isDebug())
        val account = wwkk.account()
        // When account.abtest has a list, the elvis returns that same list, so the add below
        // changes the account's own list; a fresh list is used only when it is absent.
        val divs = account.abtest?.autoTriggerDivs ?: ArrayList();
        divs.add(StringFog.decrypt(""));
        val testClient = ABTestClient.getInstance()
        val app = wwkk.app()
        testClient.initialize(
            wwkk.app(), account.pkg,
            Utils.getIdentifier(wwkk.app().applicationContext),
            TrustUtils.getMetaFromAccount(),divs
        )
        // The flag is set before the pending listener runs, and the listener is cleared
        // afterwards, so it fires once and later listeners are called directly.
        isInitialzed = true
        mInitializeListener?.onInitialized();
        mInitializeListener = null

        Activator.getInstance(app.applicationContext).registerActivateListener(object :
            Activator.OnTokenAvailable{
            override fun onTokenAvailable(token: String) {
                 triggerOnTokenUpdate(token);
            }
        })

        // Only a non-empty stored token that passes checkToken is pushed here; tokens that arrive
        // later come through the listener registered above.
        if (!holder.isNullOrEmpty() && TokenProvider.checkToken(wwkk.app())) {
            triggerOnTokenUpdate(holder)
        }
    }

    private var isInitialzed = false;


    private fun triggerOnTokenUpdate(token: String?) {
        // Null or empty tokens are dropped, so the client only receives a real token, sent
        // together with the current server address.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        ABTestClient.getInstance().triggerTokenUpdate(token, ServerLocator.getServerAddress());
    }


    override fun triggerDiversion(divId: String) {
        val divIds = ArrayList<String>();
        divIds.add(divId);
        ABTestClient.getInstance().triggerDiversion(divIds);
    }


    override fun triggerDiversion(divIds: ArrayList<String>) {
        ABTestClient.getInstance().triggerDiversion(divIds);
    }

    override fun getParamStringValue(paramName: String, defaultValue: String): String {
        return  ABTestClient.getInstance().getParamValue(paramName, defaultValue);
    }

    override fun getParamBoolValue(paramName: String, defaultValue: Boolean): Boolean {
        // The Boolean default travels as "true" or "false"; toBoolean is true only for "true" in
        // any case, so a stored value such as "1" reads as false.
        val value = ABTestClient.getInstance().getParamValue(paramName,defaultValue.toString());
        return value.toBoolean();
    }

    override fun belongsToExperiment(experimentId: String): Boolean {
        return ABTestClient.getInstance().belongsToExperiment(experimentId);
    }

    override fun setOnInitializeListener(listener: ABTestManager.OnInitializeListener) {
        // Only the most recent listener is kept while uninitialized; setting another one replaces
        // the earlier one.
        if (isInitialzed) {
            listener.onInitialized();
        }else {
            this.mInitializeListener = listener;
        }
    }

    companion object {
        @Volatile
        private var instance: ABTestManagerImpl? = null


        fun registerInstance() {
            wwkk.Ext.setABTestManager(
                instance
                    ?: synchronized(this) {
                        instance
                            ?: ABTestManagerImpl().also { instance = it }
                    }
            )
        }
    }

    override fun destroy() {

    }
}
