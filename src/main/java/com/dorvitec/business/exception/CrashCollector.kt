/*
 * Installs a crash hook through KratCrash.init, whose listener forwards each detected crash to
 * recordUsage. recordUsage gathers package, version code, device, CPU ABI, system-app, thread and
 * exception fields into a map, then submits it with wwkk.dp().recordByType under USAGE_TYPE and
 * PATH. The stack trace field first passes through processStackTrace, which caps it at
 * BYTE_OF_UPLOAD_LIMIT and sends a separate record with the original byte count when it is over.
 * Nothing is collected until setup has been called.
 */
package com.dorvitec.business.exception

import android.os.Build
import android.util.Log
import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.nio.charset.Charset

object CrashCollector {

    private var USAGE_TYPE = StringFog.decrypt("")
    private var PATH = StringFog.decrypt("")
    /**
     * The limit is 51200 and counts encoded bytes, not characters.
     */
    val BYTE_OF_UPLOAD_LIMIT = 50 * 1024

    fun setup() {
        // wwkk.isDebug() becomes the debuggable flag stored by KratCrash.
        KratCrash.init(wwkk.app(), object : IKratCrashListener {
            override fun onCrashDetected(info: KratCrashInfo) {
                recordUsage(info)
            }
        }, wwkk.isDebug())
    }

    /**
     * This runs on the crashing thread inside KratCrash's uncaught handler, before the previously
     * installed default handler gets the throwable.
     */
    internal fun recordUsage(info: KratCrashInfo) {
        Log.i(StringFog.decrypt(""), StringFog.decrypt("") + info.info.internalSummary)
        Log.i(StringFog.decrypt(""), StringFog.decrypt("") + info.info.stackTrace)
        val args = hashMapOf<String, Any>()
        args[StringFog.decrypt("")] = wwkk.app().packageName
        args[StringFog.decrypt("")] = Utils.getVersionCode(wwkk.app().applicationContext)
        args[StringFog.decrypt("")] = Build.MANUFACTURER
        args[StringFog.decrypt("")] = Build.MODEL
        args[StringFog.decrypt("")] = Build.VERSION.RELEASE
        args[StringFog.decrypt("")] = Build.VERSION.SDK_INT
        args[StringFog.decrypt("")] = Build.CPU_ABI
        args[StringFog.decrypt("")] = Build.CPU_ABI2
        args[StringFog.decrypt("")] = Utils.isSystemApp(wwkk.app())
        // The thread and throwable are nullable, so their keys are left out of the map entirely
        // when absent rather than sent empty.
        info.thread?.let {
            args[StringFog.decrypt("")] = it.name
        }
        args[StringFog.decrypt("")] = info.summary
        info.throwable?.let {
            args[StringFog.decrypt("")] = it.javaClass.name
        }
        // The trace is read from the parsed info, so it already holds the whole cause chain.
        args[StringFog.decrypt("")] = processStackTrace(info.info.stackTrace)

        wwkk.dp().recordByType(USAGE_TYPE, PATH, args)
    }

    //超过上限时，记录原始字节数，并按字符数与字节数的比例截断。
    private fun processStackTrace(s: String): String {
        // 字符集名为空（未配置）时使用默认字符集 UTF-8
        val bytes = s.toByteArray(StringFog.decrypt("").let { if (it.isEmpty()) Charsets.UTF_8 else Charset.forName(it) })
        if (bytes.size > BYTE_OF_UPLOAD_LIMIT) {
            val argsMap = hashMapOf<String, Any>()
            argsMap[StringFog.decrypt("")] = bytes.size
            wwkk.dp().record(StringFog.decrypt(""), argsMap)
            // The character cut point is scaled by the chars-per-byte ratio. For example, 40000
            // chars encoding to 80000 bytes gives 40000 / 80000 * 51200 = 25600 chars. Because
            // bytes.size exceeds the limit, the index is always below s.length.
            var index = (1.0f * s.length / bytes.size * BYTE_OF_UPLOAD_LIMIT).toInt()
            return s.substring(0, index)
        }
        return s
    }


}
