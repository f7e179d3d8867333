package com.dorvitec.business.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.`fun`.pocket.games.StringFog
import com.google.firebase.iid.FirebaseInstanceId
import com.dorvitec.business.func.firebase.push.FPushUtil
import com.dorvitec.business.func.firebase.push.Handleable
import com.dorvitec.business.func.opa.WKBaseOpaHandler
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk

open class WKBaseActivity : AppCompatActivity() {

    companion object {
        private var mLauncherActivityList: ArrayList<String>? = null
    }

    private fun isLauncherActivity(): Boolean {
        if (mLauncherActivityList == null) {
            mLauncherActivityList = ArrayList()
            val mainIntent = Intent(StringFog.decrypt("")).apply {
                addCategory(StringFog.decrypt(""))
                setPackage(packageName)
            }
            val mainActivities = packageManager.queryIntentActivities(mainIntent, 0)
            for (res in mainActivities) {
                mLauncherActivityList?.add(res.activityInfo.name)
            }
            mainIntent.removeCategory(StringFog.decrypt(""))
            mainIntent.addCategory(StringFog.decrypt(""))
            val mainActivitiesForTv = packageManager.queryIntentActivities(mainIntent, 0)
            for (res in mainActivitiesForTv) {
                mLauncherActivityList?.add(res.activityInfo.name)
            }
        }
        return mLauncherActivityList?.contains(componentName.className) ?: false
    }

    open fun handleIntentIfLauncher(): Boolean = true

    open fun shouldFinish() {}

    open fun getAdditionalPageInfo(): Map<String, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        if (handleIntentIfLauncher() && isLauncherActivity()) {
            dispatchIntent(intent, true)
        } else if (this is Handleable) {
            dispatchIntent(intent, true)
        }
        super.onCreate(savedInstanceState)
        logFirebaseToken()
        wwkk.appsflyer().loyalUserRecordReal()
        wwkk.appsflyer().loyalUserRecordRealIn30Days()
    }

    private fun logFirebaseToken() {
        var token = SharePreUtils.getInstance().getStringValue(FPushUtil.SHARE_PFS_KEY, "")
        if (TextUtils.isEmpty(token)) {
            token = FirebaseInstanceId.getInstance().token
            if (token != null) {
                SharePreUtils.getInstance()
                        .putString(FPushUtil.SHARE_PFS_KEY, token)
            }
        }
        if (!TextUtils.isEmpty(token)) {
            wwkk.logw(StringFog.decrypt("") + token)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (handleIntentIfLauncher() && isLauncherActivity()) {
            dispatchIntent(intent, false)
        } else if (this is Handleable) {
            dispatchIntent(intent, false)
        }
    }

    private fun dispatchIntent(intent: Intent, shouldFinish: Boolean) {
        var isDispatched = FPushUtil.handleIntent(this, intent)
        if (wwkk.account().init?.isOpa == true) {
            if (WKBaseOpaHandler.processIntent(this, intent))
                isDispatched = true
        }
        if (handleIntent(intent) || isDispatched) {
            if (shouldFinish) {
                shouldFinish()
            }
        }
        if (wwkk.account().init?.isOpa == true) {
            wwkk.opa().processFCMMixData(intent)
        }
    }

    open fun handleIntent(intent: Intent): Boolean = false
}
