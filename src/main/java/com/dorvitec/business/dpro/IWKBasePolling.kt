/*
 * The polling hook returned by IBConfig.getWkBasePolling; the by-day variant takes a strict flag.
 */
package com.dorvitec.business.dpro

interface IWKBasePolling {
    fun pollingAction()

    fun pollingActionByDay(strict: Boolean)
}
