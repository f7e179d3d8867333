/*
 * A single callback that receives the countdown as a Long of milliseconds.
 */
package com.dorvitec.business.func.material

interface CountDownListener {
    fun onCountDown(millis: Long)
}
