/*
 * Turns a numeric push action type into an action by ordinal, falling back to OPEN_APP for null or
 * unmatched values; for example 2 gives OPEN_STORE and 7 gives OPEN_APP.
 */
package com.dorvitec.business.func.opa

import com.nip.e.ActStatus

/**
 * 推送动作类型，actionType 即 ordinal；点击状态的内容为动作名
 */
enum class OpaAction {
    OPEN_APP,
    OPEN_URL,
    OPEN_STORE,
    OPEN_DEEP_LINK;

    val actStatusInfo: ActStatus.Info?
        get() = ActStatus.Info(name)

    companion object {
        @JvmStatic
        fun convert(actionType: Int?): OpaAction {
            return values().firstOrNull { it.ordinal == actionType } ?: OPEN_APP
        }
    }
}
