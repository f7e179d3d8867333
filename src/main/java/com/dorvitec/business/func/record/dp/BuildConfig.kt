/*
 * Version constants for this module: a name string and the code 1.
 */
package com.dorvitec.business.func.record.dp

import com.`fun`.pocket.games.StringFog

object BuildConfig {
    val VERSION_NAME: String = StringFog.decrypt("")
    const val VERSION_CODE: Int = 1
}
