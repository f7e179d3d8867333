/*
 * Holds auto-cache test settings; limit starts at -1 and intervals at null.
 */
package com.gardavio.android.armada.api

class TestAutoCacheConfig {
     var autoCache: Boolean = false
     var limit: Int = -1
     var intervals: Array<String>? = null
     var supportAutoCacheTypes: HashSet<String> = HashSet()
}
