/*
 * Refreshes the WKBLocalActivity debug list when Activator reports a token, ignoring the token's
 * value.
 */
package com.dorvitec.business.func.debug

import com.dorvitec.business.func.record.activate.Activator

class TokenAvailableListener : Activator.OnTokenAvailable {
    override fun onTokenAvailable(token: String) {
        WKBLocalActivity.updateList()
    }

}
