/*
 * Finds this process's name by matching Process.myPid() against the running app processes. It
 * returns the text after the last occurrence of a decrypted delimiter, or a decrypted fallback
 * when the delimiter is absent. It returns null when the service isn't an ActivityManager, when
 * the list can't be read, or when no entry matches.
 */
package com.android.fluyt.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog

object Utility {

    /**
     * @return 当前进程名称
     */
    fun getCurrentProcessShortName(context: Context): String? {
        val name = context.getSystemService(StringFog.decrypt(""))
        // as? gives null for a missing or non-ActivityManager service, which ends the lookup with
        // null.
        val am = name as? ActivityManager ?: return null
        var procList: List<ActivityManager.RunningAppProcessInfo>? = null
        procList = try {
            am.runningAppProcesses
        } catch (ignore: java.lang.Exception) {
            return null
        }
        if (procList != null) {
            for (procInfo in procList) {
                // Entries with an empty processName are skipped even when their pid matches.
                if (procInfo.pid == Process.myPid() && !TextUtils.isEmpty(procInfo.processName)) {
                    var shortProcessName: String
                    val index = procInfo.processName.lastIndexOf(StringFog.decrypt(""))
                    shortProcessName = if (index >= 0) {
                        procInfo.processName.substring(index + 1)
                    } else {
                        StringFog.decrypt("")
                    }
                    return shortProcessName
                }
            }
        }
        return null
    }

}
