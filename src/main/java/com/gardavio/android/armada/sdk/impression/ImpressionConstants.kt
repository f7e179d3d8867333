/*
 * Holds 28 public static strings, constant01 to constant28, and a read-only `value`, each produced
 * by StringFog.decrypt once when the companion object is first loaded. @JvmField exposes each
 * constant as a plain static field to Java callers instead of through a getter. `value` has a
 * private setter, and nothing in this class assigns it after it is first set, so it keeps its
 * first result.
 */
package com.gardavio.android.armada.sdk.impression

import com.`fun`.pocket.games.StringFog

class ImpressionConstants {
    companion object {
        @JvmField val constant01 = StringFog.decrypt("")
        @JvmField val constant02 = StringFog.decrypt("")
        @JvmField val constant03 = StringFog.decrypt("")
        @JvmField val constant04 = StringFog.decrypt("")
        @JvmField val constant05 = StringFog.decrypt("")
        @JvmField val constant06 = StringFog.decrypt("")
        @JvmField val constant07 = StringFog.decrypt("")
        @JvmField val constant08 = StringFog.decrypt("")
        @JvmField val constant09 = StringFog.decrypt("")
        @JvmField val constant10 = StringFog.decrypt("")
        @JvmField val constant11 = StringFog.decrypt("")
        @JvmField val constant12 = StringFog.decrypt("")
        @JvmField val constant13 = StringFog.decrypt("")
        @JvmField val constant14 = StringFog.decrypt("")
        @JvmField val constant15 = StringFog.decrypt("")
        @JvmField val constant16 = StringFog.decrypt("")
        @JvmField val constant17 = StringFog.decrypt("")
        @JvmField val constant18 = StringFog.decrypt("")
        @JvmField val constant19 = StringFog.decrypt("")
        @JvmField val constant20 = StringFog.decrypt("")
        @JvmField val constant21 = StringFog.decrypt("")
        @JvmField val constant22 = StringFog.decrypt("")
        @JvmField val constant23 = StringFog.decrypt("")
        @JvmField val constant24 = StringFog.decrypt("")
        @JvmField val constant25 = StringFog.decrypt("")
        @JvmField val constant26 = StringFog.decrypt("")
        @JvmField val constant27 = StringFog.decrypt("")
        @JvmField val constant28 = StringFog.decrypt("")

        var value: String = StringFog.decrypt("")
            private set
    }
}
