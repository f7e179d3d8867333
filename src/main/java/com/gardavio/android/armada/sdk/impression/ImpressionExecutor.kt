package com.gardavio.android.armada.sdk.impression

import java.util.concurrent.ExecutorService

/**
 * The single-thread executor of the impression layer (shared with ImpressionLimiter).
 */
object ImpressionExecutor {
    fun getExecutor(): ExecutorService = ImpressionLimiter.getExecutor()
}
