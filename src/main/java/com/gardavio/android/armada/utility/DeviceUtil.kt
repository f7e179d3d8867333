/*
 * Gathers device, network, locale, settings and view facts for the SDK, and also hashes values and
 * throttles requests per key. The network helpers build on each other: isWifiConnected and
 * getNetworkClass feed getNetworkTypeName, is2GNetwork and isWifiPreferred, and getPlatformInfo
 * pairs that network name with a locale tag from ArmadaManager.sHostContext. Three results are
 * cached in plain fields for the life of the process: WebView availability, the SIM prefix check
 * and the process name. Whichever thread calls first fills each cache, with no locking.
 * fillDeviceInfo copies a timestamp, a personalization flag and every non-null DeviceProbe value
 * into a map the caller owns. The view helpers climb the parent chain to find visible views drawn
 * after a given view that overlap it, and checkRequestRate keeps a JSON list of timestamps per key
 * in ArmadaManager.sSettings.
 */
package com.gardavio.android.armada.utility

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.KeyguardManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebViewDatabase

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.dvpt.DeviceProbe
import com.gardavio.android.armada.sdk.Armada
import com.gardavio.android.armada.sdk.ArmadaManager

import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("UNUSED_VARIABLE")
object DeviceUtil {

    /**
     * Codes returned by getNetworkClass. NETWORK_TYPE_UNKNOWN (0) also covers a missing
     * TelephonyManager, a SecurityException and every telephony type not listed in its when.
     */
    const val NETWORK_TYPE_UNKNOWN = 0
    const val NETWORK_TYPE_2G = 1
    const val NETWORK_TYPE_3G = 2
    const val NETWORK_TYPE_4G = 3

    /**
     * Null until isWebViewAvailable runs its probe for the first time. After that it holds the
     * outcome and the probe is not repeated.
     */
    private var webViewAvailable: Boolean? = null
    /**
     * Null until isSpecialDevice first runs. It is set to false before the lookup and replaced by
     * the lookup result only when the SIM operator has at least five characters.
     */
    private var specialDeviceCache: Boolean? = null
    /**
     * Cached result of getProcessName. A null result is not kept, so isMainProcess retries the
     * lookup on the next call, while an empty string is kept for good.
     */
    private var processName: String? = null

    /**
     * These executors are public vars. getSingleExecutor uses !!, so assigning null here makes it
     * throw NullPointerException.
     */
    var singleThreadExecutor: ExecutorService? = Executors.newSingleThreadExecutor()
    var threadPoolExecutor: ExecutorService? = Executors.newFixedThreadPool(3)

    fun getSingleExecutor(): ExecutorService = singleThreadExecutor!!

    /**
     * Returns (network type name, locale tag) for the host context, or two nulls when
     * ArmadaManager.sHostContext is unset.
     */
    fun getPlatformInfo(name: String): Pair<Any?, Any?> {
        val ctx = ArmadaManager.sHostContext ?: return Pair(null, null)
        return Pair(getNetworkTypeName(ctx), getLocaleTag(ctx))
    }

    /**
     * Returns 1 when the build properties match one of the known patterns, else 0.
     */
    fun getBuildPropertyMatch(): Int {
        // Each check compares one Build field with a string from StringFog.decrypt. The || chain
        // stops at the first hit, and the BRAND/DEVICE pair counts only when both prefixes match.
        val matches = Build.FINGERPRINT.startsWith(StringFog.decrypt(""))
                || Build.FINGERPRINT.startsWith(StringFog.decrypt(""))
                || Build.MODEL.contains(StringFog.decrypt(""))
                || Build.MODEL.contains(StringFog.decrypt(""))
                || Build.MODEL.contains(StringFog.decrypt(""))
                || Build.MANUFACTURER.contains(StringFog.decrypt(""))
                || (Build.BRAND.startsWith(StringFog.decrypt("")) && Build.DEVICE.startsWith(StringFog.decrypt("")))
                || StringFog.decrypt("") == Build.PRODUCT
        return if (matches) 1 else 0
    }

      /**
       * Joins a random number string, TimeUtil.now(), the token from ArmadaManager.sUtility and
       * expire, with separator strings between them, then hashes the result with digestHex. A null
       * sUtility puts the text "null" into the input. Because of the random part, two calls with
       * the same expire give different tokens.
       */
      fun createSignedToken(expire: Int): String {
        val now = TimeUtil.now()
        val uuid = Math.random().toString()
        val secret = ArmadaManager.sUtility?.getToken()
        val tokenString = uuid + StringFog.decrypt("") + now.toString() + StringFog.decrypt("") + secret + StringFog.decrypt("") + expire
        return digestHex(tokenString.toByteArray())
    }

    /**
     * Hashes text, a separator and salt in that order, so swapping the two arguments changes the
     * digest.
     */
    fun digestConcat(text: String, salt: String): String {
        val joined = text + StringFog.decrypt("") + salt
        return digestHex(joined.toByteArray())
    }

      /**
       * Uppercase hex of the digest from the algorithm named by StringFog.decrypt. A missing
       * algorithm or any other exception gives an empty string instead of throwing.
       */
      fun digestHex(bytes: ByteArray): String {
        val secret = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')
        try {
            val md = MessageDigest.getInstance(StringFog.decrypt(""))
            md.update(bytes)
            val digest = md.digest()
            val len = digest.size
            // Two characters per byte: len shl 1 is len * 2, so a 32-byte digest gives 64
            // characters.
            val hex = CharArray(len shl 1)

            var i = 0
            var j = 0
            while (i < len) {
                val byte0 = digest[i]
                // High nibble first. For byte 0xA7, toInt sign-extends it to 0xFFFFFFA7; ushr 4
                // followed by the 0x0F mask leaves 0xA, giving 'A', and the low nibble 0x7 then
                // gives '7'.
                val c = secret[0x0F and (byte0.toInt() ushr 4)]
                hex[j++] = c
                val d = secret[0x0F and byte0.toInt()]
                hex[j++] = d
                ++i
            }

            return String(hex)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }

    /**
     * False when no host context is set or when getPackageInfo throws, which is how an absent
     * package shows up.
     */
    fun isPackageInstalled(packageName: String) : Boolean {
        val ctx = ArmadaManager.sHostContext ?: return false
        return try {
            ctx.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun isWifiPreferred(context: Context?): Boolean {
        context?: return false
        val connectivityManager = try {
            context.getSystemService(StringFog.decrypt("")) as ConnectivityManager
        } catch (e: Exception) {
            return false
        }

        val activeNetwork = try {
            connectivityManager.activeNetworkInfo ?: return false
        } catch (e: Exception) {
            return false
        }
        if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
            return true
        }

        val is2G = is2GNetwork(context)
        return !is2G
    }

    /**
     * Returns true when the mobile network is 2G.
     */
    fun is2GNetwork(context: Context): Boolean {
        return getNetworkClass(context) == NETWORK_TYPE_2G
    }

    /**
     * Looks only at the active network: false when there is none, when it is not TYPE_WIFI, or
     * when the service lookup or cast throws.
     */
    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = try {
            context.getSystemService(StringFog.decrypt("")) as ConnectivityManager
        } catch (e: Exception) {
            return false
        }

        try {
            val activeNetwork = connectivityManager.activeNetworkInfo ?: return false
            return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Maps the telephony network type onto the NETWORK_TYPE_* codes. A missing TelephonyManager or
     * a SecurityException from reading networkType yields NETWORK_TYPE_UNKNOWN.
     */
    fun getNetworkClass(context: Context): Int {
        val telephoneManager = context.getSystemService(StringFog.decrypt("")) as? TelephonyManager ?: return NETWORK_TYPE_UNKNOWN

        val mNetworkType = try { telephoneManager.networkType } catch (e: SecurityException) { TelephonyManager.NETWORK_TYPE_UNKNOWN }
        return when (mNetworkType) {
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NETWORK_TYPE_2G
            TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NETWORK_TYPE_3G
            // IWLAN is grouped with LTE in the 4G class.
            TelephonyManager.NETWORK_TYPE_IWLAN, TelephonyManager.NETWORK_TYPE_LTE -> NETWORK_TYPE_4G
            else -> NETWORK_TYPE_UNKNOWN
        }
    }

    /**
     * Wi-Fi is checked before the telephony class, so a device on Wi-Fi that also has LTE gets the
     * Wi-Fi name. An unknown class keeps the default name set before the when.
     */
    fun getNetworkTypeName(ctx: Context): String {
        if (isWifiConnected(ctx)) {
            return StringFog.decrypt("")
        }
        var name = StringFog.decrypt("")
        when (getNetworkClass(ctx)) {
            NETWORK_TYPE_2G -> name = StringFog.decrypt("")
            NETWORK_TYPE_3G -> name = StringFog.decrypt("")
            NETWORK_TYPE_4G -> name = StringFog.decrypt("")
        }
        return name
    }

    /**
     * Joins language and country with a separator and lowercases the result with Locale.US, so the
     * device locale's case rules do not change it. It reads configuration.locale, the primary
     * locale.
     */
    fun getLocaleTag(ctx: Context?): String {
        ctx?: return ""

        val resources = ctx.resources ?: return ""
        val locale = resources.configuration.locale
        return (locale.language + StringFog.decrypt("") + locale.country).lowercase(Locale.US)
    }

    /**
     * Returns the country code exactly as the locale gives it, with no case change. It is empty
     * when the context or its resources are missing.
     */
    fun getCountry(ctx: Context?): String {
        ctx?: return ""

        val resources = ctx.resources ?: return ""
        val locale = resources.configuration.locale
        return locale.country
    }

    /**
     * In debug mode it returns a fixed string without touching telephony. Otherwise it returns the
     * SIM operator only when the SIM state is READY, and empty for any other state, a missing
     * service or an exception.
     */
    fun getSimOperator(ctx: Context?) : String {
        ctx?: return ""

        if (ArmadaManager.sDebugMode) {
            return StringFog.decrypt("")
        }

        val telephonyManager = ctx.getSystemService(StringFog.decrypt("")) as? TelephonyManager ?: return ""
        try {
            if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                return telephonyManager.simOperator ?: ""
            }
        } catch (e: Exception) {

        }
        return ""
    }

    /**
     * Unlike the other SIM helpers, this one catches no exceptions. It returns the default string
     * only when no TelephonyManager is available.
     */
    fun getNetworkOperator(ctx: Context): String {
        var operator = StringFog.decrypt("")
        val telephonyManager = ctx.getSystemService(StringFog.decrypt("")) as? TelephonyManager ?: return operator
        operator = telephonyManager.networkOperator
        return operator
    }

    /**
     * Returns the SIM operator when the SIM is READY and the value is non-empty. Otherwise the
     * numeric simState is formatted with a pattern from StringFog.decrypt, so SIM_STATE_ABSENT (1)
     * puts 1 into that pattern. A missing service or an exception returns a fixed fallback string.
     */
    fun getSimOperatorOrState(ctx: Context): String {
        val telephonyManager = ctx.getSystemService(StringFog.decrypt("")) as? TelephonyManager ?: return StringFog.decrypt("")
        try {
            val simState = telephonyManager.simState
            var simOperator = ""
            if (simState == TelephonyManager.SIM_STATE_READY) {
                simOperator = telephonyManager.simOperator
            }

            if (TextUtils.isEmpty(simOperator)) {
                simOperator = String.format(Locale.US, StringFog.decrypt(""), simState)
            }
            return simOperator
        } catch (e: Exception) {

        }
        return StringFog.decrypt("")
    }

    /**
     * Number of phone slots from API 23 on. It returns -1 below API 23, without a
     * TelephonyManager, or when the call throws.
     */
    fun getPhoneCount(ctx: Context) :Int {
        val telephonyManager = ctx.getSystemService(StringFog.decrypt("")) as? TelephonyManager ?: return -1
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                return telephonyManager.phoneCount
            } catch (e: Exception) {

            }
        }
        return -1
    }

    @JvmStatic
      fun isWebViewAvailable(context: Context): Boolean{
        val keyBuilder = FrequencyLimiter.obtain(context)
        if (!keyBuilder.isAllowed(StringFog.decrypt(""))) {
            println(StringFog.decrypt(""))
            return false
        }
        if (webViewAvailable == null) {
            try {
                keyBuilder.recordShow(StringFog.decrypt(""))
                WebViewDatabase.getInstance(context)
                CookieSyncManager.createInstance(context)
                CookieManager.getInstance()
                keyBuilder.recordClick(StringFog.decrypt(""))
                webViewAvailable = true
            } catch (e: Throwable) {
                println("" + e.javaClass + " " + e.message)
                webViewAvailable = false
            }
        }
        if (ArmadaManager.sDebugMode) {
            ArmadaLog.instance.info(StringFog.decrypt(""), StringFog.decrypt("") + webViewAvailable)
        }
        return webViewAvailable ?: false
    }

    @JvmStatic
    fun isSpecialDevice(context: Context): Boolean {
        specialDeviceCache?.let { return it }
        specialDeviceCache = false
        val simOperator = getSimOperator(context)
        if (TextUtils.isEmpty(simOperator) || simOperator.length < 5) {

            return specialDeviceCache ?: false
        }

        val tmpPrefix = simOperator.substring(0, 3)
        // binarySearch needs prefixes sorted in ascending order. A non-negative index means a hit.
        val isInFilter = prefixes.binarySearch(tmpPrefix)
        specialDeviceCache = isInFilter >= 0
        return specialDeviceCache ?: false
    }

    /**
     * Must stay sorted ascending for the binarySearch in isSpecialDevice.
     */
    private val prefixes = arrayOf(StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""), StringFog.decrypt(""))

    /**
     * Returns null for an empty name or when getPackageInfo throws.
     */
    private fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
        var info: PackageInfo? = null
        if (!TextUtils.isEmpty(packageName)) {
            val packageManager = context.packageManager
            try {
                info = packageManager.getPackageInfo(packageName, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return info
    }

    /**
     * Calls an AppOpsManager check method by reflection, passing an op number read from a declared
     * field, this app's uid and its package name. The result starts as true, so API levels below
     * 19, a missing service or any reflection failure all report allowed. Only a returned mode
     * other than 0 (MODE_ALLOWED) gives false.
     */
    fun isOpAllowed(context: Context): Boolean {

        var allowed = true
        val build = Build.VERSION.SDK_INT
        if (build >= 19) {
            val uid = context.applicationInfo.uid
            val packageName = context.applicationContext.packageName
            val sManager = context.getSystemService(StringFog.decrypt("")) as? AppOpsManager ?: return allowed

            val localClass: Class<*>
            try {
                localClass = Class.forName(AppOpsManager::class.java.name)
                val getPkgField = localClass.getMethod(StringFog.decrypt(""), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                val declaredField = localClass.getDeclaredField(StringFog.decrypt(""))
                // For a static field, get ignores its argument. Otherwise the call throws, the
                // catch logs it, and allowed stays true.
                val value = declaredField.get(Int::class.java) as Int
                val mode = getPkgField.invoke(sManager, value, uid, packageName) as Int
                if (mode != 0) {
                    allowed = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return allowed
    }

    /**
     * Scans the running app processes for pid. It returns null when the service or list is
     * unavailable or the query throws, and an empty string when the pid is not listed.
     */
    private fun getProcessName(context: Context, pid: Int): String? {
        val manager = context.getSystemService(StringFog.decrypt("")) as? ActivityManager ?: return null

        var runningAppList: List<ActivityManager.RunningAppProcessInfo>? = null

        try {
            runningAppList = manager.runningAppProcesses
        } catch (e: Exception) {
            return null
        }

        if (runningAppList == null) return null

        for (processInfo in runningAppList) {
            if (processInfo.pid == pid) {
                return processInfo.processName
            }
        }
        return ""
    }

    /**
     * The process counts as main unless its name contains a string from StringFog.decrypt. A null
     * or empty name also counts as main.
     */
    fun isMainProcess(ctx: Context): Boolean {
        val pid = Process.myPid()
        if (processName == null) {
            processName = getProcessName(ctx, pid)
        }

        return TextUtils.isEmpty(processName) || !processName!!.contains(StringFog.decrypt(""))
    }



    /**
     * Writes into the caller's map in this order: the current time; then, only when both sSettings
     * and sUtility exist, the flag from a new Armada instance; then each DeviceProbe whose value
     * is non-null. A null probe value leaves any earlier entry for that key untouched. A null
     * context or map writes nothing.
     */
    fun fillDeviceInfo(ctx: Context?, diid: MutableMap<String, Any?>?) {
        ctx?: return
        diid?: return

        diid[StringFog.decrypt("")] = System.currentTimeMillis()



        if (ArmadaManager.sSettings != null && ArmadaManager.sUtility != null) {
            val allow = Armada().allowPersonalizedMaterial()
            diid[StringFog.decrypt("")] = allow
        }

        DeviceProbe.values().forEach {
            val value = it.value(ctx)
            if (value != null) {
                diid[it.key()] = value
            }
        }
    }

    /**
     * The four setting readers share one shape: Settings.Global from API 17, else the older table,
     * with default 2. A stored 2 and a missing key therefore both return 2.
     */
    fun getSystemSettingInt(ctx: Context): Int {
        return if (Build.VERSION.SDK_INT >= 17) {
            Settings.Global.getInt(ctx.contentResolver, StringFog.decrypt(""), 2)
        } else {
            Settings.System.getInt(ctx.contentResolver, StringFog.decrypt(""), 2)
        }
    }

    fun getGlobalSettingInt(ctx: Context): Int {
        return if (Build.VERSION.SDK_INT >= 17) {
            Settings.Global.getInt(ctx.contentResolver, StringFog.decrypt(""), 2)
        } else {
            Settings.System.getInt(ctx.contentResolver, StringFog.decrypt(""), 2)
        }
    }

    /**
     * Below API 16 nothing is read, and the default 2 is returned.
     */
    fun getSettingInt(ctx: Context): Int {
        var value = 2
        if (Build.VERSION.SDK_INT >= 17) {
            value = Settings.Global.getInt(ctx.contentResolver, StringFog.decrypt(""), 2)
        } else if (Build.VERSION.SDK_INT >= 16) {
            value = Settings.Secure.getInt(ctx.contentResolver, StringFog.decrypt(""), 2)
        }
        return value
    }

    fun getSecureSettingInt(ctx: Context): Int {
        return if (Build.VERSION.SDK_INT >= 17) {
            Settings.Global.getInt(ctx.contentResolver, StringFog.decrypt(""), 2)
        } else {
            Settings.Secure.getInt(ctx.contentResolver, StringFog.decrypt(""), 2)
        }
    }

    /**
     * From API 21 it reads the TYPE_VPN network info and returns 1 if connected or connecting, 0
     * if not. It returns 2 below API 21 or on any exception, including a null info that throws
     * NullPointerException when read.
     */
    fun getMobileConnectedState(ctx: Context): Int {
        var mobile = 2
        try {
            val cm = ctx.applicationContext.getSystemService(StringFog.decrypt("")) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= 21) {
                val network = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN)
                mobile = if (network.isConnectedOrConnecting) 1 else 0
            }
        } catch (e: Exception) {

        }

        return mobile
    }

    /**
     * WifiManager is only asked for the SSID when the Wi-Fi network is connected or connecting.
     * Otherwise, or on any exception, the default string is returned.
     */
    fun getWifiSsid(ctx: Context): String {
        var ssid = StringFog.decrypt("")
        try {
            val cm = ctx.applicationContext.getSystemService(StringFog.decrypt("")) as ConnectivityManager
            val net = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (net.isConnectedOrConnecting) {
                val mWifi = ctx.applicationContext.getSystemService(StringFog.decrypt("")) as WifiManager
                val wifiInfo = mWifi.connectionInfo
                ssid = wifiInfo.ssid
            }
        } catch (e: Exception) {

        }

        return ssid
    }

    /**
     * Returns 1 when getApplicationInfo finds the package named by a StringFog string, and 0 when
     * that call throws.
     */
    fun isPackageInstalledFirst(ctx: Context): Int {
        var appInstalled = 0
        try {
            val appInfo = ctx.applicationContext.packageManager.getApplicationInfo(StringFog.decrypt(""), 0)
            if (appInfo != null) {
                appInstalled = 1
            }
        } catch (e: Exception) {
            // ignored
        }

        return appInstalled
    }

    /**
     * Same check as isPackageInstalledFirst, run against a second package name.
     */
    fun isPackageInstalledSecond(ctx: Context): Int {
        var appInstalled = 0
        try {
            val appInfo = ctx.applicationContext.packageManager.getApplicationInfo(StringFog.decrypt(""), 0)
            if (appInfo != null) {
                appInstalled = 1
            }
        } catch (e: Exception) {
            // ignored
        }

        return appInstalled
    }

    /**
     * Converts RootDetector.isRooted into 1 or 0.
     */
    fun isCustomFlagSet(ctx: Context): Int {
        return if (RootDetector.isRooted(ctx)) {
            1
        } else {
            0
        }
    }

    /**
     * registerReceiver with a null receiver registers nothing and only returns the current sticky
     * broadcast for the action. The result is 1 when both boolean extras are true, 0 when there is
     * no broadcast or either extra is false, and 2 when the call throws.
     */
    fun getStickyIntentState(ctx: Context): Int {
        var state = 0
        try {
            val stickyIntent = ctx.registerReceiver(null, IntentFilter(StringFog.decrypt("")))
            if (stickyIntent != null) {
                val firstExtra = stickyIntent.getBooleanExtra(StringFog.decrypt(""), false)
                val secondExtra = stickyIntent.getBooleanExtra(StringFog.decrypt(""), false)
                if (firstExtra && secondExtra) {
                    state = 1
                }
            }
        } catch (e: Exception) {
            state = 2
        }

        return state
    }

    /**
     * Hashes only the first signing certificate with digestHex. It returns an empty string when
     * the lookup fails or there are no signatures; the outer catch takes any other Throwable and
     * also gives an empty string.
     */
    fun getSignatureDigest(ctx: Context) : String {
        var signatureDigest = ""
        try {
            try {
                @SuppressLint("PackageManagerGetSignatures")
                val packageInfo =
                    ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
                if (packageInfo != null) {
                    val signatures = packageInfo.signatures
                    if (signatures.size > 0) {
                        signatureDigest = digestHex(signatures[0].toByteArray())
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

        } catch (e: Throwable) {
            // ignored
        }

        return signatureDigest
    }

    fun isScreenOn(ctx: Context): Boolean {
        // Without a PowerManager the screen counts as on.
        val powerManager = ctx.getSystemService(StringFog.decrypt("")) as? PowerManager ?: return true
        return powerManager.isScreenOn
    }

    fun isKeyguardLocked(ctx: Context): Boolean {
        // False without a KeyguardManager. Otherwise it reports whether the keyguard currently
        // restricts input.
        val keyguardManager = ctx.getSystemService(StringFog.decrypt("")) as? KeyguardManager ?: return false
        return keyguardManager.inKeyguardRestrictedInputMode()
    }

    fun isKeyguardSecure(ctx: Context): Boolean {
        // False below API 16 or without a KeyguardManager.
        val keyguardManager = ctx.getSystemService(StringFog.decrypt("")) as? KeyguardManager ?: return false
        return Build.VERSION.SDK_INT >= 16 && keyguardManager.isKeyguardSecure

    }

    /**
     * Reads a string field that holds JSON, parses it, and returns an int field from that inner
     * object. For {"a":"{\"b\":5}"} with those field names it returns 5. It returns 0 when either
     * field is missing or empty, the value is not numeric, or either parse fails.
     */
    fun parseNestedInt(json: String) : Int {
        try {
            val nestedJson = JSONObject(json).optString(StringFog.decrypt(""))
            if (!TextUtils.isEmpty(nestedJson)) {
                return JSONObject(nestedJson).optInt(StringFog.decrypt(""),0)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return 0
    }




    /**
     * Collects later siblings of the view and of each of its ancestors, and keeps those whose
     * screen rectangles overlap the view by more than 1 px in both directions. A view at
     * (0,0,100,100) and a sibling at (99,0,200,100) overlap in a strip 1 px wide, so the sibling
     * is rejected.
     */
    fun getOverlappingViews(view: View): ArrayList<ViewPosition> {
        val siblingViews = collectSiblingViews(view)
        val top = ViewPosition.Factory.fromView(view)
        val result = ArrayList<ViewPosition>()
        for (vp in siblingViews) {
            val rect1 = Rect(vp.screenX, vp.screenY, vp.screenX + vp.width, vp.screenY + vp.height)
            val rect2 = Rect(top.screenX, top.screenY, top.screenX + top.width, top.screenY + top.height)
            // intersect shrinks rect1 to the overlap in place, so the width and height checks
            // measure the overlap and not the sibling.
            val success = rect1.intersect(rect2)
            if (success && rect1.height() > 1 && rect1.width() > 1) {
                result.add(vp)
            }
        }

        return result

    }

    /**
     * Returns an empty list when the view has no ViewGroup parent, as with a detached view or the
     * root.
     */
    private fun collectSiblingViews(view: View, list: ArrayList<ViewPosition> = arrayListOf()): ArrayList<ViewPosition> {
        val parent = view.parent
        if (parent !is ViewGroup) {
            return list
        }
        collectViews(view, parent, list)
        return list
    }

    private fun collectViews(view: View, parent: ViewGroup, list: ArrayList<ViewPosition>) {
        // Only children after the view's index are added; in a ViewGroup's default order they are
        // drawn later. The method then recurses with the parent as the view and stops at the first
        // ancestor that is not a ViewGroup.
        val index = parent.indexOfChild(view)
        // This bound skips the loop when the view is the last child, or when it is not a child at
        // all (index -1).
        if (index >= 0 && index < parent.childCount - 1) {
            for (i in index + 1 until parent.childCount) {
                val sibling = parent.getChildAt(i)
                if (isViewVisible(sibling)) {
                    list.add(ViewPosition.Factory.fromView(sibling))
                }
            }
        }
        val newParent = parent.parent
        if (newParent !is ViewGroup) {
            return
        }
        collectViews(parent, newParent, list)
    }

    fun isViewVisible(sibling: View): Boolean {
        // A view is treated as invisible when it is detached (checked only from KITKAT), when
        // isShown is false for it or any ancestor, or when its alpha is exactly 0.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !sibling.isAttachedToWindow) {
            false
        } else if (!sibling.isShown) {
            false
        } else sibling.alpha != 0f
    }


    // first result means exceed max request, second result means just requested
    fun checkRequestRate(key: String): Pair<Boolean, Boolean> {
        // max count in 30 minutes
        val MAX_COUNT = 25
        // gap in 30 minutes
        val GAP = 1_000 * 60 * 30.toLong()
        // Limit for the second result: the last request counts as recent if it came less than
        // 15000 ms ago.
        val wait15 = 1_000 * 15.toLong()

        // Only stored timestamps from the last 30 minutes are kept, then sorted. Missing settings
        // or unparseable JSON start from an empty list.
        val now = System.currentTimeMillis()
        val previous = ArmadaManager.sSettings?.getPlatformRequests(key)
        var list = arrayListOf<Long>()
        if (previous != null) {
            try {
                val oldArray = JSONArray(previous)
                val oldestTs = now - GAP
                (0 until oldArray.length()).forEach {
                    val ts = oldArray.getLong(it)
                    if (ts >= oldestTs) {
                        list.add(ts)
                    }
                }
                if (list.isNotEmpty()) {
                    list.sort()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        // count is taken before now is added, so the first result turns true once 25 earlier
        // requests fall in the window, that is, on the 26th call. lastGap is -1 when there is no
        // history.
        val count = list.size
        val lastGap = if (count > 0) now - list[count-1] else -1
        val newArray = JSONArray()
        // At most the newest 25 old timestamps are stored, plus now, so no more than 26 entries
        // persist. With 30 in the window, only the last 25 are kept.
        if (count > MAX_COUNT) {
            list.subList(count - MAX_COUNT, count).forEach {
                newArray.put(it)
            }
        } else {
            list.forEach {
                newArray.put(it)
            }
        }
        newArray.put(now)
        // now is saved even when the limit is exceeded, so refused calls still count toward the
        // window.
        ArmadaManager.sSettings?.setPlatformRequests(key, newArray.toString())
        // lastGap in 1..14999 is true only for a recent earlier request. A gap of 0 (same
        // millisecond), -1 (no history) or 15 s or more gives false.
        return Pair(count >= MAX_COUNT,lastGap in 1..(wait15-1))
    }
}
