/*
 * Handles the result of an Rdau report: it clears DPManagerImpl.isRdauActiveRequesting, stores the
 * current time under KEY_LAST_RDAU_ACTIVE_TIME on code 0 so openRdauActiveRecord waits
 * ACTIVE_THRESHOLD, and on code 1 starts a token check unless the Activator is already activating.
 */
package com.dorvitec.business.func.record.dp

import com.cloud.sdk.active.IActiveResultListener
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

class RdauActiveResultListener : IActiveResultListener {
    override fun onActiveResult(code: Int, msg: String?) {
        DPManagerImpl.isRdauActiveRequesting = false
        if (code == 0) {
            SharePreUtils.getInstance()
                .putLong(DPManagerImpl.KEY_LAST_RDAU_ACTIVE_TIME, System.currentTimeMillis())
        } else if (code == 1) {
            val activator = Activator.getInstance(wwkk.app().applicationContext)
            if (!activator.isActivating) {
                TokenProvider.checkToken(wwkk.app())
            }
        }
    }
}
