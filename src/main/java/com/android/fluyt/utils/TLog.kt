/*
 * Routes info logs to android.util.Log; DBG is fixed false.
 */
package com.android.fluyt.utils

import android.util.Log

/**
 * 统一的日志输出入口
 */

object TLog {

    val DBG = false;

    fun i(tag: String, msg: String) {
        Log.i(tag, msg);
    }

}
