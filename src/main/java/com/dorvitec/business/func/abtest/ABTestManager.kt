/*
 * Experiment contract: lifecycle through init and destroy, diversion by one id or a list,
 * parameter reads with caller-supplied defaults, membership checks and an initialization listener.
 */
package com.dorvitec.business.func.abtest

interface ABTestManager {

    fun init()

    fun destroy()

    fun getExperimentMark(): String

    fun triggerDiversion(divId: String)

    fun triggerDiversion(divIds: ArrayList<String>)

    fun getParamStringValue(paramName: String, defaultValue: String): String

    fun getParamBoolValue(paramName: String, defaultValue: Boolean): Boolean

    fun belongsToExperiment(experimentId: String): Boolean

    fun setOnInitializeListener(listener: OnInitializeListener)

    interface OnInitializeListener {
        fun onInitialized()
    }
}
