/*
 * A single callback that receives a KratCrashInfo through onCrashDetected.
 */
package com.dorvitec.business.exception

interface IKratCrashListener {
    fun onCrashDetected(info: KratCrashInfo)
}
