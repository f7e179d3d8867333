/*
 * Runs action only on a non-null, non-empty receiver string.
 */
package com.dorvitec.business.utils

inline fun String?.ifNotNullOrEmpty(action: (text: String) -> Unit) {
    if (this != null && this.isNotEmpty()) {
        action.invoke(this)
    }
}
