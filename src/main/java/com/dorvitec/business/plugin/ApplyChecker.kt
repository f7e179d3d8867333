/*
 * Gates use of the plugin. check throws a RuntimeException unless isApplied reports true and
 * versionCode reaches REQUEST_VERSION_CODE, while info only logs those same three values.
 */
package com.dorvitec.business.plugin

import android.util.Log

import com.`fun`.pocket.games.StringFog

object ApplyChecker {
    private var REQUEST_VERSION_CODE = 3
    private var REQUEST_VERSION_NAME = StringFog.decrypt("")

    private fun versionName(): String {
        return StringFog.decrypt("")
    }

    fun check() {
        if (!isApplied()) {
            throw RuntimeException(StringFog.decrypt(""))
        }
        // Example: a versionCode of 2 is below the required 3, so the thrown message joins
        // versionName with REQUEST_VERSION_NAME.
        if (versionCode() < REQUEST_VERSION_CODE) {
            throw RuntimeException(StringFog.decrypt("") + versionName() + StringFog.decrypt("") + REQUEST_VERSION_NAME)
        }
    }

    fun info() {
        Log.i(StringFog.decrypt(""),
            StringFog.decrypt("") + StringFog.decrypt("") + isApplied() +
                    StringFog.decrypt("") + StringFog.decrypt("") + versionCode() +
                    StringFog.decrypt("") + StringFog.decrypt("") + versionName()
        )

    }

    private fun isApplied(): Boolean {
        return  false
    }

    private fun versionCode(): Int {
        return  0
    }
}
