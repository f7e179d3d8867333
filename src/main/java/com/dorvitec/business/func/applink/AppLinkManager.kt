/*
 * Exposes referrer data and a nullable target Uri. handleDeferredDeepLink returns a Boolean, and
 * resetHandleState resets its handled state.
 */
package com.dorvitec.business.func.applink

import android.content.Context
import android.net.Uri

interface AppLinkManager {

    val installReferrerData: HashMap<String, String>

    val targetUri: Uri?

    fun init()

    fun handleDeferredDeepLink(context: Context): Boolean

    fun resetHandleState()
}
