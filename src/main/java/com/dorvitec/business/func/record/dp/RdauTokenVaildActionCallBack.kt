/*
 * Token callback that, on success, logs the place it was created for and reports DPManagerImpl's
 * active info through ActiveStatistic with a new result listener.
 */
package com.dorvitec.business.func.record.dp

import com.cloud.sdk.active.ActiveStatistic
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.wwkk

class RdauTokenVaildActionCallBack(private val place: String) : TokenProvider.TokenVaildActionCallBack {
    override fun onSuccess() {
        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + place)
        ActiveStatistic.report(DPManagerImpl.activeInfo, RdauActiveResultListener())
    }
}
