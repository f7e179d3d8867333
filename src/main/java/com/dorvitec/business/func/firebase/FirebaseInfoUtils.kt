/*
 * Reads Firebase identity values and returns null instead of throwing when Firebase cannot supply
 * them.
 */
package com.dorvitec.business.func.firebase

import android.text.TextUtils

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.dorvitec.business.func.firebase.push.FPushUtil
import com.dorvitec.business.utils.SharePreUtils

object FirebaseInfoUtils {

    fun getProjectId(): String? {
        try {
            // Any exception, such as no default FirebaseApp having been initialized, leads to a
            // null result.
            return FirebaseApp.getInstance().options.projectId
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getFirebaseToken(): String? {
        // A token saved in preferences wins, and the instance-id token is asked for only when none
        // is saved. The fetched token is not written back.
        var token = SharePreUtils.getInstance().getString(FPushUtil.SHARE_PFS_KEY, null)
        if (TextUtils.isEmpty(token)) {
            try {
                token = FirebaseInstanceId.getInstance().token
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return token
    }
}
