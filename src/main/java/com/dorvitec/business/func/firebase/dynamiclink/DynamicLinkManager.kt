/*
 * Dynamic-link contract: lifecycle, registering nickname-to-class entries and setting the receive
 * listener.
 */
package com.dorvitec.business.func.firebase.dynamiclink

interface DynamicLinkManager {

    fun init()

    fun destroy()

    fun doTest()

    fun registerLinkData(linkDataList: List<LinkData>)

    fun setOnLinkReceiveListener(mOnLinkReceiveListener: OnLinkReceiveListener)
}
