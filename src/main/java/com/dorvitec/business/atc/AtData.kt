/*
 * Captures a snapshot of device and session context (locale, IP address, UTC offset, time, network
 * type, SIM MNC, battery level and true screen size) together with a list of sampled touch events,
 * all held as strings. The constructor fills every field at once. MotionEventProcessor builds one
 * instance when each gesture ends and hands it to the collector's processor. If any step throws,
 * the exception is printed and reported to Firebase Crashlytics instead of propagating. toString
 * joins the fields in a fixed order with separator strings between them.
 */
package com.dorvitec.business.atc

import android.content.Context
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorvitec.business.utils.NetworkUtils
import com.dorvitec.business.utils.Utility
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.io.Serializable
import java.util.Locale
import java.util.TimeZone

/**
 * type is kept only as its decimal string. size is reported as mlen and need not equal
 * motionEvents.size, because the caller passes the count taken before sampling.
 */
class AtData(
    context: Context,
    type: Int,
    motionEvents: ArrayList<MotionEventInfo>,
    size: Int
) : Serializable {

    // 屏幕高度
    lateinit var sy: String
    // 屏幕宽度
    lateinit var sx: String
    // SIM 卡的 MNC
    lateinit var mnc: String
    // 语言与国家
    lateinit var le: String
    lateinit var ip: String
    lateinit var type: String
    // 时区
    lateinit var tz: String
    // 时间戳
    lateinit var ts: String
    // 网络类型
    lateinit var nt: String
    // 是否有 keyword 为 1 的触摸事件
    lateinit var is_s: String
    // 电池电量
    lateinit var cap: String
    // 触摸事件总数
    lateinit var mlen: String
    lateinit var mes: ArrayList<MotionEventInfo>

    init {
        try {
            le = StringBuilder()
                .append(Locale.getDefault().language)
                .append(StringFog.decrypt("")).append(Locale.getDefault().country)
                .toString()
            ip = NetworkUtils.getIpAddressString()
            // rawOffset is in milliseconds and ignores daylight saving. Dividing by 3600000
            // truncates toward zero to whole hours, so +5:30 (19800000 ms) gives 5 and -3:30 gives
            // -3.
            val offset =
                TimeZone.getDefault().rawOffset / 3600000L
            // Positive offsets get one prefix, while zero and negative offsets get the other; a
            // negative number already carries its own minus sign when appended.
            tz = StringBuilder()
                .append(if (offset > 0L) StringFog.decrypt("") else StringFog.decrypt("")).append(offset)
                .toString()
            ts = StringBuilder().append(System.currentTimeMillis())
                .toString()
            nt =
                NetworkUtils.getNetworkStateDisplayName(context)
            this.type = StringBuilder().append(type).toString()
            // Starts as "0" and becomes "1" at the first event whose keyword is 1, where the scan
            // stops; an empty list leaves "0".
            is_s = StringBuilder().append(0).toString()
            this.mes = motionEvents
            val iterator = motionEvents.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.keyword == 1) {
                    is_s = StringBuilder().append(1)
                        .toString()
                    break
                }
            }
            val mncSim = Utility.getMncSim(wwkk.app())
            // TextUtils.isEmpty treats null and an empty string alike, so in either case mnc is
            // set to an empty string rather than left unset.
            if (TextUtils.isEmpty(mncSim)) {
                mnc = StringBuilder().toString()
            } else {
                mnc = mncSim
            }
            cap = WKBaseBatteryReceiver.BatteryHolder.getBatteryLevel().toString()
            sx = StringBuilder().append(
                Utils.getTrueScreenWidth(
                    wwkk.app()
                )
            )
                .toString()

            sy = StringBuilder().append(
                Utils.getTrueScreenHeight(
                    wwkk.app()
                )
            )
                .toString()
            mlen = StringBuilder().append(size).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            wwkk.dp().recordForFirebase(StringFog.decrypt(""), StringFog.decrypt(""));
        }
    }

    override fun toString(): String {
        val r1 = StringBuilder().append(StringFog.decrypt(""))
            .append(le).append(StringFog.decrypt(""))
            .append(StringFog.decrypt(""))
            .append(ip).append(StringFog.decrypt(""))
            .append(StringFog.decrypt(""))
            .append(tz).append(StringFog.decrypt(""))
            .append(StringFog.decrypt(""))
            .append(ts).append(StringFog.decrypt(""))
            .append(nt)
            .append(StringFog.decrypt(""))
            .append(StringFog.decrypt(""))
            .append(this.type).append(StringFog.decrypt(""))
            .append(is_s)
            .append(StringFog.decrypt(""))
            .append(cap)
            .append(StringFog.decrypt(""))
            .append(mnc).append(StringFog.decrypt(""))
            .append(
                sx
            )
            .append(StringFog.decrypt(""))
            .append(
                sy
            )
            .append(StringFog.decrypt(""))
            .append(mlen)
            .append(StringFog.decrypt(""))
            .append(mes)
            .append(StringFog.decrypt("")).toString()
        return r1
    }

}
