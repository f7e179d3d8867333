/*
 * Builds a TrustMeta from the account's trust settings, or a default TrustMeta when none are
 * configured.
 */
package com.dorvitec.business.utils

import com.dorvitec.business.wwkk
import com.nip.p.TrustMeta

object TrustUtils {

    fun getMetaFromAccount(): TrustMeta {
        val trust = wwkk.account().trust ?: return TrustMeta()
        return TrustMeta(trust.pathType, trust.filePath, trust.password)
    }
}
