/*
 * Guesses whether the app runs in an emulator, either from Build properties that contain a marker
 * string or from an empty sensor list, and records the boolean through the collector.
 * isRunOnEmulator is the only public entry. The sensor check runs only when no marker matched.
 */
package com.android.fluyt.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.text.TextUtils
import com.android.fluyt.sdk.Fluyt
import com.`fun`.pocket.games.StringFog

/**
 * 模拟器检测，结果直接打点
 */
object EmulatorDetector {

    // Build 属性中代表模拟器的标记
    private val BUILD_MARKERS: Array<String> = arrayOf(
        StringFog.decrypt(""), StringFog.decrypt(""),
        StringFog.decrypt(""), StringFog.decrypt(""),
        StringFog.decrypt(""), StringFog.decrypt("")
    )

    fun isRunOnEmulator(context: Context): Boolean {
        // An exception thrown by either check is caught and counted as false, so a result is still
        // recorded and returned.
        val emulator = try {
            hasEmulatorBuild() || hasNoSensor(context)
        } catch (t: Throwable) {
            if (TLog.DBG) {
                t.printStackTrace()
            }
            false
        }
        // With a null collector the ?. call skips recording, but the result is still returned.
        Fluyt.fluytDataCollector?.record(StringFog.decrypt(""), emulator)
        return emulator
    }

    private fun hasEmulatorBuild(): Boolean {
        val props = arrayOf(Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND,
                Build.DEVICE, Build.PRODUCT, Build.HARDWARE)
        for (marker in BUILD_MARKERS) {
            // An empty marker is skipped because every string contains the empty string, so it
            // would match every device.
            if (TextUtils.isEmpty(marker)) {
                continue
            }
            for (prop in props) {
                if (prop != null && prop.contains(marker, true)) {
                    return true
                }
            }
        }
        return false
    }

    private fun hasNoSensor(context: Context): Boolean {
        // A missing service, or one that isn't a SensorManager, yields false, so it is not taken
        // as a sign of an emulator.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return false
        return sensorManager.getSensorList(Sensor.TYPE_ALL).isEmpty()
    }
}
