/*
 * Chooses a server region for the app and resolves that region's host, ports and CDN host through
 * an injected assist object. initialize must run before any lookup, because every path
 * dereferences the stored assist. The region comes from a saved setting first, then from the
 * mobile network code, then from the locale, and finally defaults to US. In debug mode each
 * resolved value is replaced by the assist's debug value whenever that value is non-null.
 * recordServerRegion saves the resolved region through Settings, so later calls with useSettings
 * true reuse it.
 */
package com.dorvitec.business.locating

import android.text.TextUtils

import com.`fun`.pocket.games.StringFog

import java.util.Arrays

import kotlin.jvm.JvmStatic

object ServerLocator {

    /**
     * Set only by initialize. Every accessor uses !!, so any call made before initialize throws.
     */
    private var sAssist: AbsServerLocatorAssist? = null
    private val AbsServerLocatorAssist.context get() = getContext()
    private val AbsServerLocatorAssist.isDebugMode get() = isDebugMode()
    private val AbsServerLocatorAssist.debugMnc get() = getDebugMnc()
    private val AbsServerLocatorAssist.debugLocale get() = getDebugLocale()
    private val AbsServerLocatorAssist.debugServerRegion get() = getDebugServerRegion()

    @JvmStatic
    val serverAddress: String
        get() = getServerAddress(getServerRegion(true))

    @JvmStatic
    val CDNServerAddress: String
        get() = getCDNServerAddress(getServerRegion(true))

    private val mncNetwork: String
        get() {
            checkInit()
            // In debug mode the real value is kept when getDebugMnc returns null.
            val mcc = NetworkUtils.getMncNetwork(sAssist!!.context)
            if (sAssist!!.isDebugMode) {
                return getDebugValue(sAssist!!.debugMnc, mcc) as String
            }
            return mcc
        }

    private val locale: String
        get() {
            checkInit()
            val locale = NetworkUtils.getLocale(sAssist!!.context)
            if (sAssist!!.isDebugMode) {
                return getDebugValue(sAssist!!.debugLocale, locale) as String
            }
            return locale
        }

    private val serverRegionByMnc: Region?
        get() {
            // Only a value of 5 or 6 characters that matches the pattern is used; otherwise the
            // locale decides. The getter is re-run on each access, so the assist is queried
            // several times here.
            if (TextUtils.isEmpty(mncNetwork) || !mncNetwork.matches(StringFog.decrypt("").toRegex()) || mncNetwork.length < 5 || mncNetwork.length > 6) {
                return null
            }
            // The first three characters are the country code, e.g. "310260" gives "310". A code
            // found in neither list yields US. binarySearch needs the Constants arrays to be
            // sorted.
            val mcc = mncNetwork.substring(0, 3)
            if (Arrays.binarySearch(Constants.MCC_EU, mcc) >= 0) {
                return Region.EU
            } else if (Arrays.binarySearch(Constants.MCC_AP, mcc) >= 0) {
                return Region.AP
            }
            return Region.US
        }

    private val serverRegionByLocale: Region?
        get() {
            // Any non-empty locale maps to a region; only an empty locale returns null.
            if (!TextUtils.isEmpty(locale)) {
                if (Arrays.binarySearch(Constants.LOCALE_EU, locale) >= 0) {
                    return Region.EU
                } else if (Arrays.binarySearch(Constants.LOCALE_AP, locale) >= 0) {
                    return Region.AP
                }
                return Region.US
            }
            return null
        }

    @JvmStatic
    fun initialize(assist: AbsServerLocatorAssist?) {
        if (assist == null) {
            throw IllegalArgumentException(StringFog.decrypt(""))
        }
        sAssist = assist
    }

    private fun checkInit() {
        if (sAssist == null) {
            throw IllegalArgumentException(StringFog.decrypt(""))
        }
    }

    @JvmStatic
    fun getServerAddress(region: Region = getServerRegion(true)): String {
        val serverAddress = sAssist!!.getServerAddress(region)?.serverAddress ?: ""
        if (sAssist!!.isDebugMode) {
            return getDebugValue(sAssist!!.getDebugServerAddress(region), serverAddress) as String
        }
        return serverAddress
    }

    @JvmStatic
    fun getServerPort(https: Boolean): Int {
        return getServerPort(getServerRegion(true), https)
    }

    @JvmStatic
    fun getServerPort(region: Region, https: Boolean): Int {
        val serverPort = sAssist!!.getServerAddress(region)
        // When the assist has no entry for the region, the Constants port for the chosen scheme is
        // used.
        val port = if (https) serverPort?.httpsPort ?: Constants.HTTPS_PORT else serverPort?.httpPort ?: Constants.HTTP_PORT
        if (sAssist!!.isDebugMode) {
            return getDebugValue(sAssist!!.getDebugServerPort(region, https), port) as Int
        }
        return port
    }

    @JvmStatic
    fun getFullServerAddress(https: Boolean): String {
        return getFullServerAddress(getServerRegion(true), https)
    }

    @JvmStatic
    fun getFullServerAddress(region: Region, https: Boolean): String {
        val protocol = StringFog.decrypt(if (https) "" else "")
        // Builds the final string from the protocol, the host and the port using the format
        // pattern.
        return String.format(StringFog.decrypt(""), protocol, getServerAddress(region), getServerPort(region, https))
    }

    @JvmStatic
    fun getCDNServerAddress(region: Region = getServerRegion(true)): String {
        val cdnAddr = sAssist!!.getServerAddress(region)?.cdnServerAddress ?: ""
        if (sAssist!!.isDebugMode) {
            return getDebugValue(sAssist!!.getDebugCDNServerAddress(region), cdnAddr) as String
        }
        return cdnAddr
    }

    @JvmStatic
    fun getServerRegion(useSettings: Boolean): Region {
        checkInit()
        // 如果 shared preference 记录了 serverRegion就优先生效
        var region: Region? = null
        if (useSettings) {
            // A stored 0 (the default when nothing has been recorded) or an unknown code converts
            // to null, so detection continues.
            region = convertServerRegion(Settings.getServerRegion(sAssist!!.context, 0))
        }
        if (region == null) {
            region = serverRegionByMnc
        }
        if (region == null) {
            region = serverRegionByLocale
        }
        if (region == null) {
            region = Region.US
        }
        if (sAssist!!.isDebugMode) {
            // The debug override wins even over a stored region.
            return getDebugValue(sAssist!!.debugServerRegion, region) as Region
        }
        return region
    }

    // 首次会根据 mnc 和 locale 记录定位的区域。
    @JvmStatic
    fun recordServerRegion(useSettings: Boolean) {
        checkInit()
        // 已有记录时，仅在不使用已记录值时覆盖
        if (Settings.getServerRegion(sAssist!!.context, 0) == 0 || !useSettings) {
            val region = getServerRegion(useSettings)
            Settings.setServerRegion(sAssist!!.context, region.region)
        }
    }

    private fun convertServerRegion(server: Int): Region? {
        if (server == Region.US.region) {
            return Region.US
        } else if (server == Region.EU.region) {
            return Region.EU
        } else if (server == Region.AP.region) {
            return Region.AP
        }
        return null
    }


    /**
     * Returns the override when it is non-null. Callers cast the result, so the override's type
     * must match the real value.
     */
    private fun getDebugValue(`object`: Any?, defValue: Any?): Any? {
        return `object` ?: defValue
    }
}
