/*
 * Answers three network questions from the platform: whether the active connection is Wi-Fi, the
 * first non-loopback IPv4 address, and the active network's type name. Each failure or missing
 * network gives false or an empty string instead of throwing.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.net.ConnectivityManager
import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtils {

    fun isWifi(context: Context): Boolean {
        // Any exception while reading the active network, such as a missing network-state
        // permission, is treated as no network.
        val info = try {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
        } catch (e: Exception) {
            null
        }
        // All three conditions must hold: a connected mobile network or a disconnected Wi-Fi
        // network both give false.
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * 本机 IP，没有时返回空串
     */
    fun getIpAddressString(): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
            // Interfaces and addresses are scanned in enumeration order and the first match
            // returns, so with several interfaces only one address is reported; IPv6 and loopback
            // addresses are skipped.
            for (networkInterface in interfaces) {
                for (address in networkInterface.inetAddresses) {
                    if (!address.isLoopbackAddress && address is Inet4Address) {
                        return address.hostAddress ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 当前网络类型名称，没有网络时返回空串
     */
    fun getNetworkStateDisplayName(context: Context): String {
        return try {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                ?.activeNetworkInfo?.typeName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
