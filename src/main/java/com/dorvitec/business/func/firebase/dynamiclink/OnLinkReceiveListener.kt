/*
 * A callback that receives a link's nickname together with its string parameters.
 */
package com.dorvitec.business.func.firebase.dynamiclink

interface OnLinkReceiveListener {
    fun onLinkReceived(nickName: String, params: Map<String, String>)
}
