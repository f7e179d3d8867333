/*
 * Single-method callback that is invoked when a finish event occurs.
 */
package com.dorvitec.business.func.material.enterskip

interface OnFinishListener {
    fun onFinish()
}
