/*
 * Delegate that performs activation and reports a string result through a callback.
 */
package com.dorvitec.business.func.record.activate

interface IActivatorDelegate {

    fun activate(result: IActivateResult)

    interface IActivateResult {
        fun onResult(result: String)
    }
}
