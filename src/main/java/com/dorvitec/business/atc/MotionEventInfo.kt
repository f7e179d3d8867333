/*
 * Holds one sampled touch event as nullable strings, with each field mapped by Gson to a short
 * JSON key; code outside this class fills all the values. MotionEventProcessor overwrites the
 * three accumulated fields on a gesture's last event with totals over the whole gesture, and
 * AtData carries a list of these objects.
 */
package com.dorvitec.business.atc

import com.`fun`.pocket.games.StringFog
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MotionEventInfo : Serializable {

    @field:SerializedName("m_x")
    var horizontal_distance //x坐标
            : String? = null

    @field:SerializedName("m_y")
    var vertical_distance //y坐标
            : String? = null

    @field:SerializedName("m_ps")
    var press_time //按下时间
            : String? = null

    @field:SerializedName("m_pv")
    var pressure //压力值
            : String? = null

    @field:SerializedName("m_ma")
    var touch_major_distance //触摸面积
            : String? = null

    @field:SerializedName("m_is")
    var obscured //是否被遮挡
            : String? = null

    /**
     * MotionEventProcessor parses this with toLong, so a null value or one that is not an integer
     * string counts as 0 in the gesture total.
     */
    @field:SerializedName("m_pvs")
    var accumulated_pressure //累计压力值
            : String? = null

    @field:SerializedName("m_mas")
    var accumulated_touch_major_distance //累计触摸面积
            : String? = null

    @field:SerializedName("m_src")
    var source //事件源
            : String? = null

    @field:SerializedName("m_tool")
    var tool_type: String? = null //工具类型

    @field:SerializedName("m_phy")
    var device_id: String? = null //设备id

    @field:SerializedName("m_mi")
    var touch_minor_distance: String? = null //touch size

    /**
     * Has no SerializedName, so Gson writes it under its own field name; toString leaves it out,
     * as it also does in_active_area.
     */
    var m_is_ok: String? = null

    @field:SerializedName("m_mis")
    var accumulated_touch_minor_distance: String? = null

    @Transient
    var keyword = 0

    @field:SerializedName("m_in")
    var in_active_area: String? = null

    @field:SerializedName("m_id")
    var group: String? = null

    @field:SerializedName("m_act")
    var action: String? = null

    override fun toString(): String {
        val r1 = StringBuilder()
            .append(StringFog.decrypt("")).append(horizontal_distance)
            .append(StringFog.decrypt("")).append(vertical_distance)
            .append(StringFog.decrypt("")).append(press_time).append(StringFog.decrypt(""))
            .append(pressure)
            .append(StringFog.decrypt("")).append(touch_major_distance)
            .append(StringFog.decrypt("")).append(obscured)
            .append(StringFog.decrypt(""))
            .append(accumulated_pressure).append(StringFog.decrypt(""))
            .append(accumulated_touch_major_distance).append(StringFog.decrypt(""))
            .append(source).append(StringFog.decrypt(""))
            .append(tool_type).append(StringFog.decrypt(""))
            .append(device_id).append(StringFog.decrypt(""))
            .append(touch_minor_distance).append(StringFog.decrypt(""))
            .append(accumulated_touch_minor_distance).append(StringFog.decrypt(""))
            .append(keyword).append(StringFog.decrypt(""))
            .append(group)
            .append(StringFog.decrypt("")).append(action).append(StringFog.decrypt("")).toString()
        return r1
    }
}
