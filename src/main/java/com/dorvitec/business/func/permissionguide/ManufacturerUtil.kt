/*
 * Maps the device's Build.MANUFACTURER to one of a fixed set of manufacturer constants. It
 * lowercases the name and checks whether each constant appears in it as a substring, in a fixed
 * order. The first match wins, and MANUFACTURER_NONE is returned when nothing matches, so callers
 * can compare the result directly against these constants.
 */
package com.dorvitec.business.func.permissionguide

import android.os.Build
import android.util.Log

import com.`fun`.pocket.games.StringFog

import java.util.Locale

object ManufacturerUtil {

    val MANUFACTURER_MEIZU = StringFog.decrypt("")
    val MANUFACTURER_XIAOMI = StringFog.decrypt("")
    val MANUFACTURER_HUAWEI = StringFog.decrypt("")
    val MANUFACTURER_OPPO = StringFog.decrypt("")
    val MANUFACTURER_LENOVO = StringFog.decrypt("")
    val MANUFACTURER_ZTE = StringFog.decrypt("")
    val MANUFACTURER_NONE = StringFog.decrypt("")
    val MANUFACTURER_SMARTISAN = StringFog.decrypt("")

    fun getManufactory(): String {
        // The constants are searched for inside this lowercased name, so a constant containing
        // uppercase letters would never match.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        Log.d(StringFog.decrypt(""), "${StringFog.decrypt("")}$manufacturer")
        // Order matters because contains is a substring test: if a manufacturer name contains the
        // text of two constants, the branch listed earlier is returned.
        return when {
            manufacturer.contains(MANUFACTURER_MEIZU) -> {
                MANUFACTURER_MEIZU
            }
            manufacturer.contains(MANUFACTURER_XIAOMI) -> {
                MANUFACTURER_XIAOMI
            }

            manufacturer.contains(MANUFACTURER_HUAWEI) -> {
                MANUFACTURER_HUAWEI
            }

            manufacturer.contains(MANUFACTURER_OPPO) -> {
                MANUFACTURER_OPPO
            }

            manufacturer.contains(MANUFACTURER_LENOVO) -> {
                MANUFACTURER_LENOVO
            }

            manufacturer.contains(MANUFACTURER_ZTE) -> {
                MANUFACTURER_ZTE
            }

            manufacturer.contains(MANUFACTURER_SMARTISAN) -> {
                MANUFACTURER_SMARTISAN
            }

            else -> {
                // Returned for any manufacturer name in which none of the constants above is
                // found.
                MANUFACTURER_NONE
            }
        }
    }


}
