/*
 * Tracks whether the device is physically moved and gathers touch and network signals for an
 * anti-cheat check. A lazily created singleton is set up through init, which hooks app foreground
 * and background changes and registers a battery receiver. On foreground the processor's send
 * count is reset and accelerometer readings start; on background they stop. Readings, throttled to
 * one per 100 ms, give a movement speed that latches isMoveInSection until resetMoveState clears
 * it. Main-page touches reach MotionEventProcessor only when the account's init config has
 * isAnticheat set.
 */
package com.dorvitec.business.atc

import android.app.Activity
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.Proxy
import android.os.Build
import android.os.SystemClock
import android.view.MotionEvent
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.apptracer.AppStateChangedListener
import java.lang.ref.WeakReference
import kotlin.math.sqrt

class AntiCheatHelper private constructor() {

    companion object {
        private var mHelper: AntiCheatHelper? = null
        /**
         * Creates the single instance under a class lock on first call and then returns that same
         * instance.
         */
        fun get(): AntiCheatHelper? {
            if (mHelper == null) {
                synchronized(AntiCheatHelper::class.java) {
                    if (mHelper == null) {
                        mHelper = AntiCheatHelper()
                    }
                }
            }
            return mHelper
        }

        /**
         * Gives the active network's downstream bandwidth in kbps, or -1 if the service cast
         * fails, the API level is below 23, there is no active network, or any exception is
         * thrown.
         */
        internal fun getLinkDownstreamBandwidthKbps(): Long {
            var bandwidth = -1
            val cm: ConnectivityManager = wwkk.app().getSystemService(StringFog.decrypt("")) as? ConnectivityManager ?: return bandwidth.toLong()
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    val activeNetwork = cm.activeNetwork
                    if (activeNetwork != null) {
                        // A null capabilities object throws here, and the catch below turns that
                        // into -1.
                        val capabilities = cm.getNetworkCapabilities(activeNetwork)!!
                        bandwidth = capabilities.linkDownstreamBandwidthKbps
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    bandwidth = -1
                }
            }
            return bandwidth.toLong()
        }

        /**
         * Joins host and port with a colon. With no proxy set, Android returns a null host and
         * port -1, so the text reads "null:-1".
         */
        fun getProxy(): String {
            val proxyHost = Proxy.getDefaultHost()
            return proxyHost + ":" + Proxy.getDefaultPort()
        }

        /**
         * Compared against the scaled speed from onSensorChanged; a reading at or above it marks
         * movement.
         */
        private var THRESHOLD_MOVE = 1.0f
    }


    /**
     * Call once: each call adds another state listener and registers another battery receiver.
     */
    fun init() {
        wwkk.tracer().addAppStateChangedListener(object : AppStateChangedListener {
            override fun onAppEnterForeground(name: String, weakReference: WeakReference<Activity>) {
                AntiCheatCollector.getProcessor()?.resetSendCount()
                registerSensorEventListener()
            }

            override fun onAppEnterBackground(
                name: String,
                weakReference: WeakReference<Activity>
            ) {
                unregisterSensorEventListener()
            }
        })
        registerBatteryReceiver()
    }

    /**
     * 收集主页信息
     */
    fun collectMainPageInfo(event: MotionEvent) {
        wwkk.account().init?.let {
            if (it.isAnticheat) {
                val appContext = wwkk.app().applicationContext
                MotionEventProcessor.process(appContext, event, 0)
            }
        }
    }

    private var mSensorManager: SensorManager? = null
    private var mAccelerometerSensor: Sensor? = null
    /**
     * Latched true by the sensor listener and cleared only by resetMoveState, so it means "moved
     * since the last reset".
     */
    internal var isMoveInSection = false
        private set;

    /**
     * Kept across foreground cycles. The first reading is compared with zeros and a start time of
     * zero, so its huge interval keeps the speed near zero.
     */
    private var lastUpdateTime: Long = 0
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    private val mSensorEventListener = (object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            when (event.sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> {
                    val curTime = SystemClock.elapsedRealtime()
                    val timeInterval = curTime - lastUpdateTime
                    // Drops readings under 100 ms apart, so the interval below is at least 100.
                    if (timeInterval < 100) return
                    lastUpdateTime = curTime
                    event.values?.run {
                        if (size >= 3) {
                            val x = this[0]
                            val y = this[1]
                            val z = this[2]
                            val dx = x - lastX
                            val dy = y - lastY
                            val dz = z - lastZ
                            lastX = x; lastY = y; lastZ = z;
                            val deltaTotal = sqrt((dx * dx + dy * dy + dz * dz).toDouble())
                            // A total change of 1.0 over 100 ms gives 1.0 / 100 * 100 = 1.0, which
                            // reaches the threshold. A change of 0.2 gives 0.2 and does not.
                            val speed = (deltaTotal / timeInterval) * 100
                            if (speed >= THRESHOLD_MOVE) isMoveInSection = true
                        }
                    }
                }

                else -> {}
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit

    })

    /**
     * 重置滑动状态
     */
    internal fun resetMoveState() {
        isMoveInSection = false
    }

    /**
     * 进入前台:注册传感器监听
     */
    private fun registerSensorEventListener() {
        if (mSensorManager == null) {
            mSensorManager = wwkk.app().getSystemService(StringFog.decrypt("")) as? SensorManager
        }
        mAccelerometerSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Rate 3 is SENSOR_DELAY_NORMAL. The sensor is looked up again on every foreground entry.
        mSensorManager?.registerListener(mSensorEventListener, mAccelerometerSensor, 3)
    }

    /**
     * 进入后台:反注册传感器监听
     */
    private fun unregisterSensorEventListener() {
        mSensorManager?.unregisterListener(mSensorEventListener, mAccelerometerSensor)
    }

    //注册电量接收器
    private fun registerBatteryReceiver() {
        val bi = WKBaseBatteryReceiver()
        val filter = IntentFilter()
        filter.addAction(StringFog.decrypt(""))
        wwkk.app().registerReceiver(bi, filter)
    }

}
