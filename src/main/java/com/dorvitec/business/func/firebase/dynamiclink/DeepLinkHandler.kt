/*
 * Routes an incoming deep link to an activity. The first path segment is the nickname; query
 * parameters go both to the registered listener and into the intent's extras. The first LinkData
 * with that nickname whose activity starts ends the work, and any other outcome falls back to the
 * app's launch activity.
 */
package com.dorvitec.business.func.firebase.dynamiclink

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.record.dp.DPConst

class DeepLinkHandler {

    fun handleDeepLink(context: Context, uri: Uri) {
        val path = uri.path
        if (path.isNullOrEmpty()) {
            launchMain(context)
            return
        }
        // Drops the leading slash, so "/shop?id=7" gives the nickname "shop" and the map {id=7}.
        val nickName = path.substring(1, path.length)
        val i = Intent()
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        //解析参数
        val map = HashMap<String, String>()
        try {
            // getQueryParameterNames throws UnsupportedOperationException for a non-hierarchical
            // URI; the link is then still routed, but with no parameters.
            uri.queryParameterNames.forEach {
                val queryParameter = uri.getQueryParameter(it)
                // The map stores a missing value as "", but the intent extra keeps the raw value,
                // which can be null.
                map[it] = queryParameter ?: ""
                i.putExtra(it, queryParameter)
            }
        } catch (e: UnsupportedOperationException) {
            e.printStackTrace()
        }
        // The listener is called for every link with a path, before any matching, and even if no
        // entry matches.
        DynamicLinkManagerImpl.sInstance?.onLinkReceiveListener?.onLinkReceived(nickName, map)
        val linkDataList = DynamicLinkManagerImpl.sInstance?.linkDataList
        if (linkDataList != null) {
            for (linkData in linkDataList) {
                if (nickName == linkData.nickName) {
                    if (linkData.targetClass != null) {
                        i.setClass(context, linkData.targetClass)
                    }
                    if (wwkk.isDebug()) {
                        wwkk.log(TAG, StringFog.decrypt("") + linkData.targetClass)
                    }
                    try {
                        // On success the method returns at once; on failure a failure event is
                        // recorded and the loop tries any later entry with the same nickname
                        // before falling back.
                        context.startActivity(i)
                        wwkk.dp().record(DPConst.DL_OPEN_SUCCESS, getUsageMap(UsageUtils.PAGE, nickName).toMutableMap())
                        return
                    } catch (e: Exception) {
                        wwkk.dp().record(DPConst.DL_OPEN_FAILED, getUsageMap(UsageUtils.FAIL_REASON, StringFog.decrypt("")).toMutableMap())
                        e.printStackTrace()
                    }
                }
            }
        }
        launchMain(context)
    }

    private fun launchMain(context: Context) {
        try {
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            // The success event is recorded before the launch activity is started.
            wwkk.dp().record(DPConst.DL_OPEN_SUCCESS, getUsageMap(UsageUtils.PAGE, StringFog.decrypt("")).toMutableMap())
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun getUsageMap(key: String, value: Any): Map<String, Any> {
        val usageMap = HashMap<String, Any>()
        usageMap[key] = value
        return usageMap
    }

    companion object {
        val TAG: String = DeepLinkHandler::class.java.simpleName
    }

}
