/*
 * Keeps an error code and a retry count per integer key in two separate concurrent maps; a key
 * with nothing stored reads as MtrErCd.N and zero retries.
 */
package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.MtrErCd
import java.util.concurrent.ConcurrentHashMap

/**
 * 按 key 记录错误码
 *
 */
object ErrorCodeRegistry {
    private val errorCodes: ConcurrentHashMap<Int, MtrErCd> = ConcurrentHashMap()
    private val retryCounts: ConcurrentHashMap<Int, Int> = ConcurrentHashMap()

    fun clearEntry(key: Int) {
        errorCodes.remove(key)
        retryCounts.remove(key)
    }

    /**
     * Storing a retry count also marks the key with MtrErCd.CFG.
     */
    fun setRetryConfig(key: Int, retryCount: Int) {
        errorCodes[key] = MtrErCd.CFG
        retryCounts[key] = retryCount
    }

    fun setErrorCode(key: Int, error: MtrErCd) {
        errorCodes[key] = error
    }

    /**
     * The Int overload records the number as a retry count, not as an error code.
     */
    fun setErrorCode(key: Int, code: Int) = setRetryConfig(key, code)

    fun getErrorCode(key: Int): MtrErCd {
        return errorCodes[key] ?: MtrErCd.N
    }

    fun getRetryCount(key: Int): Int {
        return retryCounts[key] ?: 0
    }
}
