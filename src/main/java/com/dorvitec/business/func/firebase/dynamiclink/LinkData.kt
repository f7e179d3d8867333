/*
 * Pairs a link nickname with an optional target class.
 */
package com.dorvitec.business.func.firebase.dynamiclink

data class LinkData(val nickName: String, val targetClass: Class<*>?)
