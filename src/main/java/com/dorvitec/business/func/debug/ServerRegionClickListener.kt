/*
 * Applies the region picked in a debug list. It resets the custom server entry, stores the
 * selected region, runs activation on a background thread and shows the exit dialog. The index is
 * read from the shared IntRef when the click happens, so it uses whatever value that holder has
 * then.
 */
package com.dorvitec.business.func.debug

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.cloud.sdk.activate.ActivateClient
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.Settings
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.SharePreUtils
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

class ServerRegionClickListener(
    private val context: Context,
    private val serverRegionArray: Array<out Region>,
    private val checkedItem: Ref.IntRef) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        SharePreUtils.getInstance().putString(DavinciHelper.WKBASE_DEBUG_CUSTOM_SERVER, "")
        // checkedItem.element must be a valid index into serverRegionArray, or this throws before
        // the thread starts.
        Settings.setServerRegion(context, serverRegionArray[checkedItem.element].region)
        // Activation runs off the calling thread; the exit dialog is shown at once, without
        // waiting for it to finish.
        thread {
            // Mode 0 when no token is stored yet, mode 1 otherwise
            if (TextUtils.isEmpty(ActivateClient.getInstance().getToken())) {
                ActivateClient.getInstance().activate(context.applicationContext, 0)
            } else {
                ActivateClient.getInstance().activate(context.applicationContext, 1)
            }
        }
        WKBLocalActivity.showExitDialog(context)
        di.dismiss()
    }

}
