/*
 * Forwards every Metis statistic record unchanged to the data collector stored on
 * ArmadaInitializer, and drops it silently when no collector has been set yet.
 */
package com.gardavio.android.armada.impl

import com.gardavio.metis.AbsMetisAssist

/**
 * 配置Metis的统计
 */
class StatisticAssist : AbsMetisAssist() {
    /**
     *  eventId 事件Id,用来区分事件
     *  EventType 事件的完整关键字，用来表述事件
     *  attributes 事件的参数
     */
    override fun onStatisticRecord(eventId: String, EventType: String, attributes:Map<String, Any> ) {
        if(null != ArmadaInitializer.sDataCollect){
            ArmadaInitializer.sDataCollect!!.recordData(eventId,EventType,attributes)
        }
    }

}
