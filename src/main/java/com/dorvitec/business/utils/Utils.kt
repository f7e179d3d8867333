/*
 * Groups Android helper functions in one singleton object: network state, device and SIM
 * identifiers, app launching, unit conversion, asset access, hashing, day differences, screen
 * metrics and main-thread posting. Many methods catch failures and return a fallback value such as
 * null, false, 0, -1, an empty string or their input, instead of throwing. The shared state is the
 * main-thread HANDLER behind the runOnUiThread pair, the cached version code, and two Calendar
 * instances that diffDaysWithSymbol reuses. System services and setting keys are named by
 * StringFog.decrypt results, and the services are cast to the expected manager type.
 */
package com.dorvitec.business.utils

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.Application
import android.app.KeyguardManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.cloud.sdk.utils.DeviceIDUtils
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.record.activate.GaidUpload
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object Utils {

    /**
     * Package name that getGooglePlayVersionName looks up; it is produced by StringFog.decrypt
     * when the object is initialized.
     */
    private var GOOGLE_PLAY_PKG_NAME: String = StringFog.decrypt("")
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread posts it.
     */
    val HANDLER: Handler = Handler(Looper.getMainLooper())

    /**
     * Returns the active network's typeName, or null when no network is active or either lookup
     * throws one of the caught exceptions.
     */
    fun getNetworkType(): String? {
        var netWorkType: String? = null
        var manager: ConnectivityManager? = null
        try {
            manager = wwkk.app().getSystemService(StringFog.decrypt("")) as ConnectivityManager
        } catch (e: IllegalArgumentException) {
        }
        var networkInfo: NetworkInfo? = null
        try {
            networkInfo = manager?.activeNetworkInfo
        } catch (e: Exception) {
        }
        if (networkInfo != null) {
            netWorkType = networkInfo.typeName
        }
        return netWorkType
    }

    /**
     * True only when the active network reports TYPE_WIFI; a failed lookup or no active network
     * gives false.
     */
    fun isWifi(): Boolean {
        val app: Application = wwkk.app()
        var conn: ConnectivityManager? = null
        try {
            conn = app.getSystemService(StringFog.decrypt("")) as ConnectivityManager?
        } catch (e: Exception) {
            return false
        }

        var networkInfo: NetworkInfo?
        try {
            networkInfo = conn?.activeNetworkInfo
        } catch (e: Exception) {
            return false
        }

        return if (networkInfo != null) {
            networkInfo.type == ConnectivityManager.TYPE_WIFI
        } else false
    }

    fun isOnUiThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    /**
     * Builds a new SimpleDateFormat on each call, so the default locale and time zone apply and no
     * formatter is shared between threads.
     */
    fun transferLongToDate(dateFormat: String, millSec: Long): String {
        val sdf = SimpleDateFormat(dateFormat)
        val date = Date(millSec)
        return sdf.format(date)
    }

    fun getIdentifier(context: Context): String {
        return DeviceIDUtils.getIdentifier(context)
    }

    fun getGAID(context: Context): String? {
        return GaidUpload.getGaid()
    }

    /**
     * Reads a Settings.Secure value whose key comes from StringFog.decrypt; any exception gives
     * null.
     */
    fun getAndroidID(context: Context): String? {
        return try {
            Settings.Secure.getString(context.contentResolver, StringFog.decrypt(""))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Takes one of two paths. With a package and no action or data, it uses the package's launch
     * intent and ignores cls and kv, returning false if there is none. Otherwise it builds an
     * intent flagged NEW_TASK so a non-Activity context can start it. For example, pkg set, cls
     * empty, action and data given gives setPackage plus action and URI. It returns false only for
     * ActivityNotFoundException; other exceptions propagate.
     */
    fun launchApp(context: Context, pkg: String, cls: String, action: String, data: String, kv: Bundle): Boolean {
        val hasPkg = !TextUtils.isEmpty(pkg)
        val hasCls = !TextUtils.isEmpty(cls)
        val hasAction = !TextUtils.isEmpty(action)
        val hasData = !TextUtils.isEmpty(data)
        val hasKv = !kv.isEmpty

        var intent: Intent?
        if (hasPkg && !hasAction && !hasData) {
            intent = context.packageManager.getLaunchIntentForPackage(pkg) ?: return false
        } else {
            intent = Intent().apply {
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                if (hasPkg) {
                    if (hasCls) {
                        setComponent(ComponentName(pkg, cls))
                    } else {
                        setPackage(pkg)
                    }
                }

                if (hasAction) {
                    setAction(action)
                }

                if (hasData) {
                    setData(Uri.parse(data))
                }

                if (hasKv) {
                    putExtras(kv)
                }
            }
        }

        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /**
     * -1 means not yet loaded. A failed lookup leaves it at -1, so callers get -1 and the next
     * call tries again.
     */
    private var cacheVersionCode = -1
    fun getVersionCode(context: Context): Int {
        try {
            if (cacheVersionCode == -1) {
                // Looks up the package of wwkk.app(), not of the passed context, although the
                // passed context's PackageManager runs the lookup.
                val pi = context.packageManager.getPackageInfo(wwkk.app().packageName, 0)
                cacheVersionCode = pi.versionCode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cacheVersionCode
    }

    /**
     * True whenever any active NetworkInfo exists; its connected state is not checked. A failed
     * service lookup gives false.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        var netInfo: NetworkInfo?
        try {
            val manager = context.applicationContext.getSystemService(StringFog.decrypt("")) as ConnectivityManager
            netInfo = manager.activeNetworkInfo
        } catch (e: Exception) {
            return false
        }

        var ret = false
        try {
            ret = netInfo != null
        } catch (e: Exception) {

        }

        return ret
    }

    /**
     * 判断升级用户
     */
    fun isUpgradeUser(context: Context): Boolean {
        // A fresh install has equal first-install and last-update times, so any difference counts
        // as an upgrade. A lookup failure gives false.
        val mContext = context.applicationContext
        val pm = mContext.packageManager
        try {
            val pi = pm.getPackageInfo(context.packageName, 0)
            return pi.firstInstallTime != pi.lastUpdateTime
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Returns 0 when the setting is missing, after printing the stack trace.
     */
    fun getSystemBrightness(context: Context): Int {
        var systemBrightness = 0
        try {
            systemBrightness = Settings.System.getInt(context.contentResolver, StringFog.decrypt(""))
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        return systemBrightness
    }

    /**
     * Writes to Settings.System without catching anything, so a missing write-settings permission
     * surfaces as an exception to the caller.
     */
    fun setSystemBrightness(context: Context, brightness: Int) {
        Settings.System.putInt(context.contentResolver, StringFog.decrypt(""), brightness)
    }

    /**
     * Converts milliseconds to whole seconds, then splits them into hours, minutes and seconds.
     * Minutes and seconds are zero-padded to two digits, and hours are not. Example: 3725000 ms
     * gives 3725 s, hour 1, minute (3725-3600)/60 = 2, second 5, which yields 1, 02 and 05 joined
     * by the decrypted separators.
     */
    fun formateTime(time: Long): String {
        var time = time
        time /= 1000
        val hour = (time / 3600).toInt()
        val minute = ((time - hour * 3600) / 60).toInt()
        val second = (time % 60).toInt()
        val sb = StringBuilder()

        sb.append(hour)
        sb.append(StringFog.decrypt(""))

        if (minute < 10) {
            sb.append("0")
        }
        sb.append(minute)
        sb.append(StringFog.decrypt(""))

        if (second < 10) {
            sb.append("0")
        }
        sb.append(second)

        return sb.toString()
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dp2px(context: Context, dpValue: Float): Int {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. Example:
        // density 2.75 and 10 dp gives 27.5 + 0.5, so 28.
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun px2dp(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    fun px2sp(context: Context, pxValue: Float): Int {
        // scaledDensity includes the user's font-size setting, so the result changes with that
        // setting and not only with screen density.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    fun sp2px(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    /**
     * forEachLine strips line terminators, so all lines are concatenated with no separators. Any
     * failure, including a missing asset, gives null.
     */
    fun getFromAssets(fileName: String): String? {
        try {
            //Return an AssetManager instance for your application's package
            val stringBuilder = StringBuilder()
            val am = wwkk.app().resources.assets
            BufferedReader(InputStreamReader(am.open(fileName))).use { br ->
                br.forEachLine { line ->
                    stringBuilder.append(line)
                }
            }
            return stringBuilder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    //检测用户是否对本app开启了“允许通知”。
    fun isNotificationEnabled(context: Context): Boolean {
        // Below API 19, and whenever reflection fails with one of the caught exceptions, the
        // method returns true, so an unchecked state counts as enabled. Otherwise it reads a
        // static int field of AppOpsManager by reflection and calls a method, both named by
        // decrypted strings, with that op, the app uid and the package. It is true only when the
        // result equals MODE_ALLOWED.
        if (Build.VERSION.SDK_INT >= 19) {
            val CHECK_OP_NO_THROW = StringFog.decrypt("")
            val OP_POST_NOTIFICATION = StringFog.decrypt("")

            val appInfo = context.applicationInfo
            val pkg = context.applicationContext.packageName
            val uid = appInfo.uid

            var appOpsClass: Class<*>? = null
            try {
                appOpsClass = Class.forName(AppOpsManager::class.java!!.getName())
                val m = appOpsClass!!.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String::class.java)
                val value = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION)
                // The field is static, so get ignores the object passed as its receiver.
                val opPostNotificationValue = value.get(Int::class.java) as Int
                return m.invoke(
                    context.getSystemService(StringFog.decrypt("")) as AppOpsManager,
                    Integer.valueOf(opPostNotificationValue),
                    Integer.valueOf(uid),
                    pkg
                ) as Int == AppOpsManager.MODE_ALLOWED

            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

            return true

        } else {
            return true
        }
    }


    /**
     * A null path falls back to the external storage root. An existing file is kept unless
     * override is true.
     */
    fun copyAssetsFileToSdCard(fileName: String, filePath: String?, override: Boolean) {

        var filePath = filePath
        if (filePath == null) {
            filePath = Environment.getExternalStorageDirectory().path
        }

        val file = File(filePath, fileName)
        if (!override && file.exists()) {
            return
        }

        // The copy runs on a new thread, so the method returns before the file is written. Callers
        // cannot tell when it finishes or whether it failed, because an IOException is only
        // logged.
        Thread {
            try {
                wwkk.app().assets.open(fileName).use { inputStream ->
                    FileOutputStream(file).use { out -> inputStream.copyTo(out) }
                }
            } catch (e: IOException) {
                wwkk.log(StringFog.decrypt(""))
            }
        }.start()


    }

    /**
     * Scans the running process list linearly. It returns null when the service is missing, the
     * list is null or no entry has the pid.
     */
    fun getProcessName(context: Context, pid: Int): String? {
        val am = context.getSystemService(StringFog.decrypt("")) as? ActivityManager ?: return null
        val runningApps = am.runningAppProcesses
        if (runningApps == null) {
            return null
        }
        for (procInfo in runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName
            }
        }
        return null
    }

    /**
     * Returns an empty string when the package is not installed or has no versionName.
     */
    fun getGooglePlayVersionName(context: Context): String {
        val localPackageManager = context.packageManager
        try {
            val localPackageInfo = localPackageManager.getPackageInfo(GOOGLE_PLAY_PKG_NAME, 0)
            if (localPackageInfo != null) {
                return localPackageInfo.versionName ?: ""
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Lists only the root of the assets folder, so a path with a subfolder never matches.
     * Characters with codes up to the space character are trimmed from both ends before comparing.
     */
    fun isFileExistsAssets(PartUrl: String): Boolean {
        val assetManager = wwkk.app().assets
        try {
            val strList = assetManager.list("")
            val fileName = PartUrl.trim { it <= ' ' }
            if (strList != null) {
                for (name in strList) {
                    if (name == fileName) {
                        return true
                    }
                }
            }

            return false
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Keeps the middle 16 hex characters (indices 8 to 23) of a full 32-character digest. Shorter
     * or empty results are returned unchanged. Because getStringMD5 returns its input on failure,
     * such a fallback input of 32 or more characters would also be cut.
     */
    fun getStringShortMD5(string: String): String {
        val md5 = getStringMD5(string)
        return if (TextUtils.isEmpty(md5)) {
            md5
        } else if (md5.length < 32) {
            md5
        } else {
            md5.substring(8, 24)
        }
    }

    /**
     * The digest algorithm is named by a decrypted string. The input is encoded with the platform
     * default charset by toByteArray.
     */
    fun getStringMD5(string: String): String {
        try {
            val instance = MessageDigest.getInstance(StringFog.decrypt(""))

            val digest = instance.digest(string.toByteArray())
            // Signum 1 makes the digest read as a positive number. toString(16) then drops leading
            // zero nibbles, which the padding below restores. Example: a digest starting with byte
            // 0x0f prints 31 characters, so one '0' is prepended.
            val bigInteger = BigInteger(1, digest)
            var md5 = bigInteger.toString(16)
            try {
                if (md5.length < 32) {
                    val realMd5 = StringBuilder(md5)
                    val offsize = 32 - md5.length
                    (0 until offsize).forEach { _ -> realMd5.insert(0, 0) }
                    md5 = realMd5.toString()
                }
                return md5
            } catch (e: Exception) {
                e.printStackTrace()
                return md5
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when getting the digest or hashing throws, so the caller receives the
        // unhashed input.
        return string
    }

    /**
     * Allocated once and overwritten by every diffDaysWithSymbol call, so their contents only
     * matter during a call.
     */
    private val startCalendar = Calendar.getInstance()
    private val endCalendar = Calendar.getInstance()
    /**
     * Truncates both times to local midnight, divides the gap by 24 hours and rounds, so 23- or
     * 25-hour days still count as one. For example, 23 h / 24 h = 0.958 rounds to 1. The result is
     * negative when endTime is on an earlier day.
     */
    fun diffDaysWithSymbol(startTime: Long, endTime: Long): Int {
        startCalendar.timeInMillis = startTime
        startCalendar.set(Calendar.HOUR_OF_DAY, 0)
        startCalendar.set(Calendar.MINUTE, 0)
        startCalendar.set(Calendar.SECOND, 0)
        startCalendar.set(Calendar.MILLISECOND, 0)
        endCalendar.timeInMillis = endTime
        endCalendar.set(Calendar.HOUR_OF_DAY, 0)
        endCalendar.set(Calendar.MINUTE, 0)
        endCalendar.set(Calendar.SECOND, 0)
        endCalendar.set(Calendar.MILLISECOND, 0)
        val endT = endCalendar.timeInMillis
        val startT = startCalendar.timeInMillis
        val diff = (endT - startT) * 1.0f / (60 * 60 * 24 * 1000)
        return Math.round(diff)
    }

    //联网获取的mnc
    fun getMncNetwork(context: Context) : String {
        // Returns the operator code of the registered network as TelephonyManager reports it, with
        // no exception handling.
        val telephonyManager = context.getSystemService(StringFog.decrypt("")) as TelephonyManager
        return  telephonyManager.networkOperator
    }

    //插入sim卡获取到的mcc+mnc
    fun getMncSim(context: Context) : String {
        // Reads the SIM operator only when the SIM state is READY. In every other state, or on an
        // exception, it returns an empty string.
        val telephonyManager = context.getSystemService(StringFog.decrypt("")) as TelephonyManager
        try {
            if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                return telephonyManager.simOperator
            }
        } catch (e: Exception) {}
        return ""
    }

    fun runOnUiThread(runnable: Runnable) {
        // Posts to the main-looper handler, so the runnable runs later even if the caller is
        // already on the UI thread.
        HANDLER.post(runnable)
    }

    fun runOnUiThreadDelay(runnable: Runnable, delay: Long) {
        // The delay is in milliseconds and is measured from the time of posting.
        HANDLER.postDelayed(runnable, delay)
    }


    /**
     * 判断系统程序
     */
    fun isSystemApp(context: Context): Boolean {
        // Tests the FLAG_SYSTEM bit in the application's flags; any set bit means a system app.
        var isSysApp = false
        val flags = context.applicationInfo.flags
        val systemFlag = ApplicationInfo.FLAG_SYSTEM   //ApplicationInfo.FLAG_SYSTEM=1
        val systemBits = flags and systemFlag
        isSysApp = systemBits > 0

        return isSysApp
    }

    /**
     * 获取屏幕真实高度
     */
    fun getTrueScreenHeight(mContext: Context): Int {
        // On API 17 and above, getRealMetrics gives the full display size, including areas covered
        // by system decorations. Older versions call a method named by a decrypted string through
        // reflection. It returns 0 when the service is unavailable or reflection fails.
        val windowManager = mContext.applicationContext.getSystemService(StringFog.decrypt("")) as? WindowManager ?: return 0
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        var height = 0
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(outMetrics)
            height = outMetrics.heightPixels
        } else {
            try {
                val c = Class.forName(StringFog.decrypt(""))
                val method = c.getMethod(StringFog.decrypt(""), DisplayMetrics::class.java)
                method.invoke(display, outMetrics)
                height = outMetrics.heightPixels
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return height
    }

    /**
     * 获取屏幕真实宽度
     */
    fun getTrueScreenWidth(mContext: Context): Int {
        // Works like getTrueScreenHeight but reads widthPixels, and also returns 0 when the
        // default display is null.
        var width = 0
        val windowManager = mContext.applicationContext.getSystemService(StringFog.decrypt("")) as? WindowManager ?: return 0
        val display = windowManager.defaultDisplay
        if (display == null) {
            return width
        }
        val outMetrics = DisplayMetrics()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(outMetrics)
            width = outMetrics.widthPixels
        } else {
            try {
                val c = Class.forName(StringFog.decrypt(""))
                val method = c.getMethod(StringFog.decrypt(""), DisplayMetrics::class.java)
                method.invoke(display, outMetrics)
                width = outMetrics.widthPixels
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return width
    }

    /**
     * 判断是否开启屏幕
     */
    fun isScreenOn(context: Context): Boolean {
        // Defaults to true, so a failing isScreenOn call reports the screen as on.
        var screenOn = true
        val pm = context.getSystemService(StringFog.decrypt("")) as PowerManager
        try {
            screenOn = pm.isScreenOn
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //如果为true，则表示屏幕正在使用，false则屏幕关闭。

        return screenOn
    }

    /**
     * 判断手机是否锁屏
     */
    fun isKeyguardRestrictedInputMode(context: Context): Boolean {
        // True while the keyguard restricts input; the service cast has no exception handling.
        val mKeyguardManager = context.getSystemService(StringFog.decrypt("")) as KeyguardManager
        return mKeyguardManager.inKeyguardRestrictedInputMode()
    }
}
