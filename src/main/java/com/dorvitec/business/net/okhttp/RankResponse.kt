/*
 * Plain holder for a rank result with an error code, rank and total, which toString renders as
 * labeled text.
 */
package com.dorvitec.business.net.okhttp

import com.`fun`.pocket.games.StringFog

class RankResponse {
    internal var error_code: Int = 0
    internal var rank: Int = 0
    internal var total: Int = 0

    override fun toString(): String {
        return StringFog.decrypt("") + error_code + StringFog.decrypt("") + rank + StringFog.decrypt("") + total + StringFog.decrypt("")
    }
}
