/*
 * Fetches the device advertising ID on a background thread and uploads it once a token is
 * available. The ID is uploaded the first time and again whenever it differs from the last ID the
 * server accepted, which is kept in shared preferences. The fetch path runs
 * checkUploadPrecondition, then uploadGaidInfo. Every outcome is recorded as an event through
 * record. A failed upload sets shouldRetryUpload and stamps lastUploadRequestTime, which
 * checkRetryUpload uses to try again later.
 */
package com.dorvitec.business.func.record.activate

import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.net.okhttp.HttpClient
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.JsonTools
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import java.io.IOException
import java.util.Locale
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

object GaidUpload {
    private var URL_AUTH_INFO: String = StringFog.decrypt("")
    private var SP_KEY_UPLOADED_GAID_INFO: String =
        StringFog.decrypt("")
    /**
     * Negative codes block an upload and positive codes allow one; they are passed to
     * checkUploadPrecondition's callers and recorded as the event's condition.
     */
    private const val DENY_EMPTY = -1
    private const val DENY_NOT_CHANGE = -2
    private const val DENY_USER_LIMIT = -3
    private const val ALLOW_CHANGED = 1
    private const val ALLOW_FIRST_UPLOAD = 2
    private var sAdvertisingIdInfo: AdvertisingIdClient.Info? = null
    private var shouldRetryUpload = false
    /**
     * Zero means no upload request has been made in this process yet.
     */
    private var lastUploadRequestTime = 0L

    /**
     * Set while a fetch or upload is in progress so that overlapping calls are skipped; it is
     * cleared on each exit path of the worker thread.
     */
    @Volatile
    private var isFetchingOrUploadingGaid = false

    fun getGaid(): String {
        // Yields an empty string until a fetch has completed, when limit ad tracking is on, or
        // when the ID itself is null.
        return sAdvertisingIdInfo?.let { if (it.isLimitAdTrackingEnabled) "" else it.id } ?: ""
    }

    fun checkRetryUpload() {
        // Retries only after a request returned a non-zero code and more than one hour (3,600,000
        // ms) has passed since it was sent.
        if (shouldRetryUpload && lastUploadRequestTime != 0L) {
            //之前有上传失败
            if (System.currentTimeMillis() - lastUploadRequestTime > 60 * 60 * 1000) {
                wwkk.logv(StringFog.decrypt(""), StringFog.decrypt(""))
                fetchAndUploadGaid()
            }
        }
    }

    /**
     * Description:获取gaid并尝试上报
     * @return Unit 返回类型
     */
    @Synchronized
    fun fetchAndUploadGaid() {
        if (isFetchingOrUploadingGaid) {
            wwkk.logv(StringFog.decrypt(""), StringFog.decrypt(""))
            return
        }
        // The flag is set under the method's lock, so two threads cannot both pass the check
        // above.
        isFetchingOrUploadingGaid = true
        // getAdvertisingIdInfo blocks on a service call and may not run on the main thread, so the
        // work runs on a new thread.
        Thread(Runnable {
            try {
                sAdvertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(wwkk.app())
                sAdvertisingIdInfo?.let {
                    if (it.isLimitAdTrackingEnabled) {//没有开启发送adid
                        isFetchingOrUploadingGaid = false
                        recordGAIDFetch("", DENY_USER_LIMIT)
                        return@Runnable
                    } else {
                        wwkk.logv(StringFog.decrypt(""), StringFog.decrypt("") + sAdvertisingIdInfo?.toString())
                    }
                    val gaid = it.id
                    if (TextUtils.isEmpty(gaid)) {
                        recordGAIDFetch("", DENY_EMPTY)
                    }
                    // The upload needs a valid token; the callback may run at once or only after
                    // activation delivers a token. The flag stays set until then, so any call made
                    // in the meantime is skipped.
                    TokenProvider.tokenVaildAction(object : TokenProvider.TokenVaildActionCallBack {
                        override fun onSuccess() {
                            val checkUploadPrecondition = checkUploadPrecondition(gaid)
                            if (checkUploadPrecondition == ALLOW_CHANGED || checkUploadPrecondition == ALLOW_FIRST_UPLOAD) {
                                val ret: Int = uploadGaidInfo(gaid)
                                // Recorded before shouldRetryUpload is updated, so the event
                                // carries the retry flag left by the previous attempt.
                                recordGAIDUpload(ret, gaid, checkUploadPrecondition)
                                lastUploadRequestTime = System.currentTimeMillis()
                                wwkk.logv(
                                    StringFog.decrypt(""),
                                    String.format(
                                        Locale.US,
                                        StringFog.decrypt(""),
                                        ret,
                                        lastUploadRequestTime
                                    )
                                )
                                // Any non-zero result, including local errors such as -5, marks
                                // the upload for retry by checkRetryUpload.
                                shouldRetryUpload = ret != 0
                            }
                            isFetchingOrUploadingGaid = false
                        }
                    })
                    return@Runnable
                }
                // Reached only when no advertising ID info was returned.
                isFetchingOrUploadingGaid = false
            } catch (e: Exception) {
                isFetchingOrUploadingGaid = false
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * Compares against the last ID the server accepted. For example, nothing stored gives
     * ALLOW_FIRST_UPLOAD, stored "abc" with gaid "abc" gives DENY_NOT_CHANGE, and stored "abc"
     * with gaid "xyz" gives ALLOW_CHANGED.
     */
    private fun checkUploadPrecondition(gaid: String): Int {
        if (TextUtils.isEmpty(gaid)) {
            wwkk.logv(StringFog.decrypt(""), StringFog.decrypt(""))
            return DENY_EMPTY
        }

        val activateWithGaid = SharePreUtils.getInstance()
            .getString(SP_KEY_UPLOADED_GAID_INFO, null)
        if (TextUtils.isEmpty(activateWithGaid)) {
            return ALLOW_FIRST_UPLOAD
        }

        if (gaid == activateWithGaid) {
            wwkk.logv(StringFog.decrypt(""), StringFog.decrypt(""))
            return DENY_NOT_CHANGE
        }

        return ALLOW_CHANGED
    }

    /**
     * Returns the server's result code, where 0 means success. Local failures return -5 when there
     * is no HTTP client, -3 on IOException, -4 on JSONException and -1 when the response has no
     * body. A missing code field yields DENY_NOT_CHANGE.
     */
    private fun uploadGaidInfo(gaid: String): Int {
        val url = String.format(Locale.US, URL_AUTH_INFO, DavinciHelper.getDomain())

        val params: MutableMap<String, String?> = HashMap()
        params[StringFog.decrypt("")] = gaid
        var ret = -1
        val requestBody = RequestBody.create(
            MediaType.parse(StringFog.decrypt("")),
            JsonTools.gson.toJson(params)
        )
        val request = Request.Builder().url(url)
            .addHeader(StringFog.decrypt(""), StringFog.decrypt("") + wwkk.getToken())
            .put(requestBody)
            .build()
        val httpClient = HttpClient.getClient()
        if (httpClient == null) {
            wwkk.loge(StringFog.decrypt(""), StringFog.decrypt(""))
            ret = -5
            return ret
        }
        // execute() is synchronous, which is acceptable here because this runs on the worker
        // thread started in fetchAndUploadGaid.
        val call = httpClient!!.newCall(request)
        try {
            val response = call.execute()
            val body = response.body()
            if (body != null) {
                val `object` = JSONObject(body.string())
                ret = `object`.optInt(StringFog.decrypt(""), DENY_NOT_CHANGE)
                if (ret == 0) {
                    wwkk.logv(StringFog.decrypt(""), StringFog.decrypt(""))
                    // The ID is stored only after the server accepts it, so a failed upload does
                    // not stop the next attempt.
                    SharePreUtils.getInstance().putString(SP_KEY_UPLOADED_GAID_INFO, gaid)
                }
                return ret
            }
        } catch (e: IOException) {
            e.printStackTrace()
            ret = -3
        } catch (e: JSONException) {
            e.printStackTrace()
            ret = -4
        }
        return ret
    }

    /**
     * Marks the ID as already uploaded, so later fetches of the same ID get DENY_NOT_CHANGE and
     * are not uploaded.
     */
    internal fun setActivateWithGaid(gaid: String) {
        SharePreUtils.getInstance().putString(SP_KEY_UPLOADED_GAID_INFO, gaid)
    }

    private fun recordGAIDUpload(ret: Int, gaid: String, condition: Int) {
        val params: MutableMap<String, Any> = HashMap()
        params[StringFog.decrypt("")] = gaid
        params[StringFog.decrypt("")] = ret
        params[StringFog.decrypt("")] = shouldRetryUpload
        params[StringFog.decrypt("")] = condition
        record(DPConst.GAID_UPLOAD_REQUEST, params)
    }

    private fun recordGAIDFetch(gaid: String, ret: Int) {
        val params: MutableMap<String, Any> = HashMap()
        params[StringFog.decrypt("")] = gaid
        params[StringFog.decrypt("")] = ret
        record(DPConst.GAID_UPLOAD_PRECONDITION, params)
    }

    private fun record(key: String, params: Map<String, Any>) {
        // init is called before every event, so recording does not depend on earlier setup.
        wwkk.dp().init()
        wwkk.dp().recordNoFireBase(key, params)
    }

}
