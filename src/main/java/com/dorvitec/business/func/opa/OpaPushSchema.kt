/*
 * Plain holders for a push payload: title and content text, an optional action with a type and a
 * URL, and the metadata-plus-payload pair that WKBaseOpaHandler serializes into the launch Intent
 * of each notification it posts.
 */
package com.dorvitec.business.func.opa

import com.nip.s.PushMeta

/**
 * OPA 推送内容（RECOMMEND_ANDROID_PUSH_SCHEMA_V1）的本地解析模型
 */
class OpaPushSchema {
    var title: String? = null
    var content: String? = null
    var action: OpaPushAction? = null
}

/**
 * 通知点击时随启动 Intent 带回的推送信息
 */
class OpaClickInfo(val meta: PushMeta?, val payload: String?)

class OpaPushAction {
    var actionType: Int? = null
    var actionUrl: String? = null

    fun hasActionType(): Boolean {
        return actionType != null
    }

    fun hasActionUrl(): Boolean {
        return actionUrl != null
    }
}
