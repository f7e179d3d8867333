package com.gardavio.android.armada.utility

/**
 * Holds the request and fill infos until an impression.
 */
object SSPInfoBuffer {

    private val infos = ArrayList<SSPInfo>()

    @Synchronized
    fun add(info: SSPInfo) {
        infos.add(info)
    }

    @Synchronized
    fun clear() {
        infos.clear()
    }
}
