/*
 * Exposes methods to JavaScript running in a WebView, each marked @JavascriptInterface, so a page
 * can read app, device, locale, network and server details, read and write string preferences,
 * copy text, show toasts, open apps, tabs or the store, record events and query A/B experiment
 * state. Most calls either read from the single Context passed in at construction or hand off to
 * wwkk, Utils, ServerLocator, SharePreUtils or OtherUtils. Device and display details are returned
 * as JSON strings built with org.json. The companion helper turns a JSON string sent by the page
 * into a map for event recording. The class keeps no state besides the context, so JavaScript may
 * call its methods in any order.
 */
package com.dorvitec.business.webview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.OtherUtils
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import org.json.JSONException
import org.json.JSONObject

/**
 * The context supplies the package manager, resources, system services and toast host for every
 * method that uses mContext.
 */
class WKBaseJsInterface(private val mContext: Context) {

    @JavascriptInterface
    fun getAppVersion(): Int {
        // Flags 0 asks for the basic package info only. If the lookup throws
        // NameNotFoundException, -1 is returned so the page can tell a failed lookup from a real
        // version code.
        return try {
            val info = mContext.packageManager.getPackageInfo(getPackageName(), 0)
            info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }
    }

    @JavascriptInterface
    fun getAppName(): String {
        // Resolves the application label through its resource id, so the label follows the current
        // locale's resources.
        return mContext.getString(
            mContext.applicationInfo.labelRes
        )
    }


    @JavascriptInterface
	fun getChannelCode(): String{
        return wwkk.getChannelCode()
    }

    @JavascriptInterface
	fun getWwkkToken(): String{
        return wwkk.getToken()
    }

    @JavascriptInterface
    fun getCountryCode(): String {
        var countryStr = ""
        val resources = mContext.resources
        // Falls back to an empty country string when resources are null; otherwise the country
        // comes from the configuration's primary locale.
        if (null != resources) {
            val me = resources.configuration.locale
            countryStr = me.country
        }
        return countryStr
    }

    @JavascriptInterface
    fun getDeviceInfo(): String {
        // Builds a flat object of Build fields plus one nested object for Build.VERSION. The keys
        // come from StringFog.decrypt. If a put throws JSONException, the fields added before it
        // are still returned.
        val jsonObject = JSONObject()
        try {
            jsonObject.put(StringFog.decrypt(""), Build.ID)
            jsonObject.put(StringFog.decrypt(""), Build.DISPLAY)
            jsonObject.put(StringFog.decrypt(""), Build.PRODUCT)
            jsonObject.put(StringFog.decrypt(""), Build.DEVICE)
            jsonObject.put(StringFog.decrypt(""), Build.BOARD)
            jsonObject.put(StringFog.decrypt(""), Build.CPU_ABI)
            jsonObject.put(StringFog.decrypt(""), Build.MANUFACTURER)
            jsonObject.put(StringFog.decrypt(""), Build.BRAND)
            jsonObject.put(StringFog.decrypt(""), Build.MODEL)
            jsonObject.put(StringFog.decrypt(""), Build.TYPE)
            jsonObject.put(StringFog.decrypt(""), Build.USER)
            jsonObject.put(StringFog.decrypt(""), Build.HOST)
            jsonObject.put(StringFog.decrypt(""), Build.TIME)
            // SDK_INT goes in as a number, while the other three VERSION fields are strings.
            val versionJSON = JSONObject()
            versionJSON.put(StringFog.decrypt(""), Build.VERSION.SDK_INT)
            versionJSON.put(StringFog.decrypt(""), Build.VERSION.INCREMENTAL)
            versionJSON.put(StringFog.decrypt(""), Build.VERSION.RELEASE)
            versionJSON.put(StringFog.decrypt(""), Build.VERSION.CODENAME)
            jsonObject.put(StringFog.decrypt(""), versionJSON)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    @JavascriptInterface
    fun getDisplayMetrics(): String {
        val jsonObject = JSONObject()
        try {
            // The first five entries are the platform's fixed density constants, which do not
            // depend on the device. Only the entries after them read the current display.
            jsonObject.put(StringFog.decrypt(""), DisplayMetrics.DENSITY_LOW)
            jsonObject.put(StringFog.decrypt(""), DisplayMetrics.DENSITY_MEDIUM)
            jsonObject.put(StringFog.decrypt(""), DisplayMetrics.DENSITY_HIGH)
            jsonObject.put(StringFog.decrypt(""), DisplayMetrics.DENSITY_XHIGH)
            jsonObject.put(StringFog.decrypt(""), DisplayMetrics.DENSITY_DEFAULT)
            // Pixel sizes reflect the current resources' display metrics, so they can change with
            // orientation.
            val metrics = mContext.resources.displayMetrics
            jsonObject.put(StringFog.decrypt(""), metrics.widthPixels)
            jsonObject.put(StringFog.decrypt(""), metrics.heightPixels)
            jsonObject.put(StringFog.decrypt(""), metrics.density)
            jsonObject.put(StringFog.decrypt(""), metrics.densityDpi)
            jsonObject.put(StringFog.decrypt(""), metrics.scaledDensity)
            jsonObject.put(StringFog.decrypt(""), metrics.xdpi)
            jsonObject.put(StringFog.decrypt(""), metrics.ydpi)
            jsonObject.put(StringFog.decrypt(""), metrics.scaledDensity)
            jsonObject.put(StringFog.decrypt(""), metrics.scaledDensity)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    /**
     * 获取手机设备唯一码
     */
    @JavascriptInterface
    fun getIdentifier(): String {
        return Utils.getIdentifier(mContext)
    }

    /**
     * 获取device所使用的语言
     */
    @JavascriptInterface
    fun getLocaleString(): String {
        // Each link from resources to configuration to locale is null-checked, and the result is
        // the empty string if any of them is missing. A present locale gives its toString form,
        // for example "en_US".
        var localeStr = ""
        val resources = mContext.resources
        if (null != resources) {
            val config = resources.configuration
            if (null != config) {
                val locale = config.locale
                if (null != locale) {
                    localeStr = locale.toString()
                }
            }
        }
        return localeStr
    }

    /**
     * 基站运营商
     */
    @JavascriptInterface
    fun getMncNetwork(): String {
        return Utils.getMncNetwork(mContext)
    }

    /**
     * 返回连接方式
     */
    @JavascriptInterface
    fun getNetworkType(): String {
        // Utils.getNetworkType can return null. It is mapped to an empty string so JavaScript
        // always receives a string.
        return Utils.getNetworkType() ?: ""
    }

    @JavascriptInterface
    fun getPackageName(): String {
        return mContext.packageName
    }

    @JavascriptInterface
    fun getPlatform(): String {
        return StringFog.decrypt("")
    }

    /**
     * 判断当前网络是否为wifi
     */
    @JavascriptInterface
    fun isWifi(): Boolean {
        return Utils.isWifi()
    }

    @JavascriptInterface
    fun getRegion(): String {
        // Passes true to getServerRegion and returns the region's name rather than the region
        // object.
        return ServerLocator.getServerRegion(true).name
    }

    /**
     * 找服务器
     */
    @JavascriptInterface
    fun getServerAddress(): String {
        return ServerLocator.getServerAddress()
    }

    @JavascriptInterface
    fun getCDNServerAddress(): String {
        return ServerLocator.getCDNServerAddress()
    }

    @JavascriptInterface
    fun getExperimentMark(): String {
        return wwkk.abtest().getExperimentMark()
    }

    @JavascriptInterface
    fun getKey(key: String): String {
        // Returns an empty string both when the key is absent and when the stored value is null.
        return SharePreUtils.getInstance().getString(key, "") ?: ""
    }

    @JavascriptInterface
    fun setKey(key: String, value: String) {
        // Writes through the shared SharePreUtils instance, so values set here are the ones getKey
        // reads back.
        SharePreUtils.getInstance().putString(key, value)
    }

    /**
     * 获取本地string
     *
     * @param name 名字
     * @return string值 ,如果未找到默认返回空字符串
     */
    @JavascriptInterface
    fun getNativeString(name: String): String {
        // Looks the name up in this app's own package by delegating to the two-argument overload.
        return getNativeString(name,getPackageName())
    }

    @JavascriptInterface
    fun getNativeString(name: String,packageName:String?): String {
        // getIdentifier looks the name up under the type given by StringFog.decrypt. An unknown
        // name resolves to id 0, and getString(0) then throws Resources.NotFoundException, which
        // is turned into an empty string.
        return try {
            mContext.resources.getString(
                mContext.resources.getIdentifier(
                    name,
                    StringFog.decrypt(""),
                    packageName
                )
            )
        } catch (ignored: Resources.NotFoundException) {
            ""
        }
    }

    @JavascriptInterface
    fun launchApp(packageName: String): Boolean {
        if(mContext==null){
            return false
        }
        var result = false
        // result becomes true only if startActivity returns without throwing. Any exception while
        // starting the launch intent leaves it false.
        val intent = mContext.packageManager.getLaunchIntentForPackage(packageName)
        try {
            mContext.startActivity(intent)
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    @JavascriptInterface
    fun pasteBoard(copied: String) {
        // With the as? cast, a service that is not a ClipboardManager gives null, and the copy is
        // then skipped without an error.
        val clipboardManager = mContext.getSystemService(StringFog.decrypt("")) as? ClipboardManager
        val clip = ClipData.newPlainText(StringFog.decrypt(""), copied)
        clipboardManager?.setPrimaryClip(clip)
    }

    @JavascriptInterface
    fun showToast(toast: String) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
    }

    @JavascriptInterface
    fun record(eventKey: String, json: String) {
        // The page passes event attributes as one JSON object string. They are converted by
        // parseJsonToUsageMap before being recorded.
        wwkk.dp().record(eventKey, parseJsonToUsageMap(json))
    }

    @JavascriptInterface
    fun record(eventKey: String, name: String, value: String) {
        // This overload records a single attribute as a one-entry map. It is told apart from the
        // JSON overload by its argument count.
        wwkk.dp().record(eventKey, hashMapOf(name to value))
    }

    @JavascriptInterface
    fun openInNewTab(url: String) {
        wwkk.webview().open(url)
    }

    @JavascriptInterface
    fun starToGooglePlay(packageName: String) {
        // Opens the store using the application object from wwkk.app() rather than mContext. Any
        // exception is printed and swallowed, so the JavaScript call does not fail.
        try {
            OtherUtils.startToStoreByUrl(
                    wwkk.app(),
                    packageName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun triggerDiversion(event: String) {
        wwkk.abtest().triggerDiversion(event)
    }

    @JavascriptInterface
    fun getParamStringValue(experiment: String, key: String): String {
        return wwkk.abtest().getParamStringValue(experiment, key)
    }

    @JavascriptInterface
    fun belongsToExperiment(event: String): Boolean {
        return wwkk.abtest().belongsToExperiment(event)
    }

    companion object {
        /**
         * json -> map
         * key为string , value 保留json中的原始值; 解析失败时整个json作为一个值存入
         */
        fun parseJsonToUsageMap(json: String): Map<String, Any> {
            // A fresh map is built on each call. An empty input string returns it empty.
            val map: HashMap<String, Any> = HashMap()
            if (TextUtils.isEmpty(json)) {
                return map
            }
            try {
                // Each top-level key maps to its raw JSON value. For example, {"a":1,"b":"x"}
                // becomes a=1 (an Integer) and b="x". Nested objects stay as JSONObject or
                // JSONArray.
                val jo = JSONObject(json)
                val keys: Iterator<String> = jo.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jo[key]
                    map[key] = value
                }
                return map
            } catch (e: JSONException) {
                // Text that does not parse as a JSON object is kept whole as the single value
                // under a key from StringFog.decrypt, so the event still carries the input.
                map[StringFog.decrypt("")] = json
                e.printStackTrace()
            }
            return map
        }
    }

}
