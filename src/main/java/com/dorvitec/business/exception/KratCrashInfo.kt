/*
 * Builds a text description of a crash while it is constructed. The info initializer calls
 * parseCrashInfo, which produces three strings: details (device and package lines, a newline, then
 * the stack trace), a one-line summary, and the stack trace of the whole cause chain. summary and
 * details just read from info. The PackageManager lookup and the chain walk therefore happen once,
 * in the constructor.
 */
package com.dorvitec.business.exception

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import com.`fun`.pocket.games.StringFog

class KratCrashInfo constructor(
    private val mContext: Context,
    val thread: Thread?,
    val throwable: Throwable?
) {

    /**
     * This can run here because the constructor properties it reads are already assigned.
     */
    val info: InternalCrashInfo = parseCrashInfo()
    val summary: String
        get() = info.internalSummary

    val details: String
        get() = info.internalDetails

    inner class InternalCrashInfo(val internalDetails: String, val internalSummary: String, val stackTrace: String)

    private fun isSystemApp(): Boolean {
        /**
         * The FLAG_SYSTEM bit is tested in the application's flags.
         */
        return (mContext.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) > 0
    }

    private fun parseCrashInfo(): InternalCrashInfo{
        val details = StringBuilder()
        appendBasicInfo(details)
        val summary = StringBuilder()
        val stackTrace = StringBuilder()
        parseException(stackTrace, summary)
        // Details equal the basic info lines plus a newline plus the same text as stackTrace.
        return InternalCrashInfo(
            details.append("\n").append(stackTrace).toString(),
            summary.toString(),
            stackTrace.toString()
        )
    }

    private fun parseException(stackTrace: StringBuilder, summary: StringBuilder) {
        var root: Throwable? = null
        var throwable: Throwable? = this.throwable
        // The loop walks throwable, then cause, then its cause. The first throwable gets one
        // header label and every cause gets another, each followed by one prefixed line per stack
        // frame. At exit, root is the deepest cause, or null when there is no throwable.
        while (throwable != null) {
            if (root == null) {
                addContent(stackTrace,
                    StringFog.decrypt("") + throwable.javaClass.name, throwable.message ?: "")
            } else {
                addContent(stackTrace,
                    StringFog.decrypt("") + throwable.javaClass.name, throwable.message ?: "")
            }
            val elements: Array<StackTraceElement> = throwable.stackTrace
            for (element in elements) {
                stackTrace.append(StringFog.decrypt("") + element + "\n")
            }
            root = throwable
            throwable = throwable.cause
        }
        try {
            val original = this.throwable
            if (original != null) {
                // With a cause, the summary names only the deepest cause's class, without a
                // message. For example, a RuntimeException caused by an IOException caused by an
                // NPE gives the NPE's class. Without a cause, the summary is the class name plus
                // the message when the message is non-null.
                if (original.cause != null && root != null) {
                    summary.append(StringFog.decrypt("")).append(root.javaClass.name);
                } else {
                    summary.append(original.javaClass.name)
                    if (original.message != null) {
                        summary.append(StringFog.decrypt("")).append(original.message);
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun appendBasicInfo(builder: StringBuilder) {
        addContent(builder, StringFog.decrypt(""), Build.MANUFACTURER)
        addContent(builder, StringFog.decrypt(""), Build.MODEL)
        addContent(builder, StringFog.decrypt(""), Build.VERSION.RELEASE)
        addContent(builder, StringFog.decrypt(""), Build.CPU_ABI)
        addContent(builder, StringFog.decrypt(""), Build.CPU_ABI2)
        val packageName = mContext.packageName
        addContent(builder, StringFog.decrypt(""), packageName)
        val packageInfo = getPackageInfo(packageName)
        // The version code is written, or an empty value when the lookup returned null.
        addContent(builder, StringFog.decrypt(""), if (packageInfo == null) "" else packageInfo.versionCode)
        addContent(builder, StringFog.decrypt(""), isSystemApp())
        thread?.let {
            addContent(builder, StringFog.decrypt(""), it.name)
        }
    }

    private fun getPackageInfo(packageName: String): PackageInfo? {
        var packageInfo: PackageInfo? = null
        try {
            // Flags 0 requests basic info. Any lookup exception is printed and null is returned.
            packageInfo = mContext.packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageInfo
    }

    /**
     * Each entry is written as key, separator, value and a newline. A null key or value is written
     * as the text "null" by StringBuilder.
     */
    private fun addContent(builder: StringBuilder, key: String?, value: Any?) {
        builder.run {
            append(key)
            append(StringFog.decrypt(""))
            append(value)
            append("\n")
        }
    }

}
