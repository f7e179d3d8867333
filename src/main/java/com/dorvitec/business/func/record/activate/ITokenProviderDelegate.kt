/*
 * Delegate that supplies a nullable token for a Context and a boolean token check.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context

interface ITokenProviderDelegate {

    fun getToken(context: Context): String?

    fun checkToken(context: Context): Boolean
}
