/*
 * Setting identifiers whose baseKey is simply the constant's name, such as ACTIVATE_TOKEN.
 */
package com.dorvitec.business.config

enum class SettingId {
    ACTIVATE_TOKEN,
    ACTIVATE_OLD_TOKEN,
    LAST_ACTIVATE_VERSION;

    val baseKey: String?
        get() = name
}
