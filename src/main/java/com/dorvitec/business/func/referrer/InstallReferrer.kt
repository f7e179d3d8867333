/*
 * Reads the install referrer once per app version code. setup compares the current version code
 * with the value stored in preferences. If they differ, it opens an InstallReferrerClient with
 * this object as the listener. When the connection reports OK, the callback reads the referrer
 * string and its click and install-begin timestamps, keeps the string, passes it to
 * ReferrerHandler and records all three values. ReferrerHandler writes a version code to
 * preferences after a 200 upload response.
 */
package com.dorvitec.business.func.referrer

import android.content.Context
import android.text.TextUtils
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

object InstallReferrer : InstallReferrerStateListener {

    /**
     * The last referrer string read from the service. It stays null until an OK setup callback
     * returns details, and it may be empty.
     */
    var installReferrer: String? = null
        private set
    private var installReferrerClient: InstallReferrerClient? = null

    @JvmField
    val SP_KEY_LAST_RECORDED_INSTALL_REFERRER_VERSION = StringFog.decrypt("")

    /**
     * Skips the connection when the stored value equals the current version code. A missing key
     * reads as 0, so a first run goes ahead unless the version code itself is 0.
     */
    fun setup(context: Context) {
        if (Utils.getVersionCode(context) == SharePreUtils.getInstance(context).getInt(
                SP_KEY_LAST_RECORDED_INSTALL_REFERRER_VERSION, 0
            )) {
            wwkk.loge(
                StringFog.decrypt(""),
                StringFog.decrypt("")
            )
            return
        }

        val client = InstallReferrerClient.newBuilder(context.applicationContext).build()
        try {
            // The result arrives asynchronously in onInstallReferrerSetupFinished. If
            // startConnection throws, the exception is only logged and the client is still kept
            // below.
            client.startConnection(this)
        } catch (e: Exception) {
            wwkk.loge(
                StringFog.decrypt(""),
                StringFog.decrypt("") + e.message
            )
            e.printStackTrace()
        }
        // Kept in a field because the callback needs it to fetch details and to end the
        // connection.
        installReferrerClient = client
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        wwkk.log(
            StringFog.decrypt(""),
            StringFog.decrypt("") + responseCode
        )
        // Any other response code is only logged, and no retry is made here.
        if (responseCode == InstallReferrerResponse.OK) {
            try {
                val response = installReferrerClient?.installReferrer
                response?.let {
                    val referrerUrl = response.installReferrer
                    // Both timestamps are in seconds, as the referrer API reports them.
                    val referrerClickTime = response.referrerClickTimestampSeconds
                    val appInstallTime = response.installBeginTimestampSeconds

                    installReferrer = referrerUrl
                    // An empty referrer is stored but is not forwarded or recorded, and the
                    // connection is not ended in that case.
                    if (!TextUtils.isEmpty(referrerUrl)) {
                        ReferrerHandler.handle(referrerUrl)
                        wwkk.dp().record(
                            DPConst.PREFIX_COMMERCIAL + DPConst.INSTALL_REFERRER_PREFIX,
                            hashMapOf<String, Any>(
                                StringFog.decrypt("") to referrerUrl,
                                StringFog.decrypt("") to referrerClickTime,
                                StringFog.decrypt("") to appInstallTime
                            )
                        )
                        installReferrerClient?.endConnection()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only logs the disconnect. The connection is not restarted here.
     */
    override fun onInstallReferrerServiceDisconnected() {
        wwkk.log(
            StringFog.decrypt(""),
            StringFog.decrypt("")
        )
    }
}
