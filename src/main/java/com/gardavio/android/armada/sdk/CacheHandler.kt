/*
 * Delays or runs a background preload for one ad source. scheduleCache either posts a message with
 * a random delay of under five minutes or calls loadAdSource at once, and handleMessage reads the
 * source id back from the message bundle. loadAdSource gives up when the system reports low memory
 * or DeviceUtil.isWifiPreferred is false; otherwise it builds a paused MaterialLoader and passes
 * it to the source's manager through replaceRequest. At most one delayed message is pending, since
 * each schedule removes earlier ones.
 */
package com.gardavio.android.armada.sdk

import android.app.ActivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.utility.ArmadaLog
import com.gardavio.android.armada.utility.DeviceUtil
import java.util.Random

internal typealias SourceTag = AdConfig2

/**
 * A Handler to delay cached ad source load, and it would be removed from handler message queue
 */
internal class CacheHandler : Handler() {

    /**
     * messageWhat tags every delayed message so removeMessages can drop pending ones, and
     * extraSourceId is the bundle key that carries the source id.
     */
    companion object {

        private val messageWhat = 1
        private val extraSourceId = StringFog.decrypt("")
    }

    override fun handleMessage(message: Message) {
        val data = message.data
        @Suppress("SENSELESS_COMPARISON")
        if (data != null) {
            // A missing key reads as 0, so it is ignored along with any id of 0 or below.
            val sourceId = data.getInt(extraSourceId, 0)
            if (sourceId > 0) {
                loadAdSource(sourceId)
            }
        }
    }

    private fun loadAdSource(sourceId: Int) {
        val context = ArmadaManager.sHostContext
        if (context != null) {
            val ams =
                context.getSystemService(StringFog.decrypt("")) as ActivityManager?
            if (ams != null) {
                val mi = ActivityManager.MemoryInfo()
                ams.getMemoryInfo(mi)
                if (mi.lowMemory) {
                    //不缓存
                    return
                }
            }
            // The loader is created paused with request type AT before the network check, so a
            // failed check simply discards it.
            val loader = MaterialLoader(sourceId)
            loader.paused(true)
            loader.setRequestType(MtrRqTp.AT)
            if (!DeviceUtil.isWifiPreferred(context))
                return
            val manager =
                ArmadaManager.getInstance().findAdsSource(sourceId)
            // If no manager is registered for the id the loader is dropped, and only debug mode
            // logs it.
            if (manager != null) {
                manager.replaceRequest(context, loader)
            } else if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.error(SourceTag(sourceId), StringFog.decrypt(""))
            }
        }
    }

    /**
     * Delay load ad
     *
     * @param sourceId ad source id
     */
    fun scheduleCache(sourceId: Int) {
        if (ArmadaManager.randomAutoCache) {
            val random = Random()
            // nextInt(5 * 60) yields 0 to 299 seconds, turned into milliseconds: a draw of 137
            // gives a delay of 137000 ms.
            val delay = random.nextInt(5 * 60).toLong() * 1000
            if (ArmadaManager.sDebugMode) {
                ArmadaLog.instance.error(SourceTag(sourceId), StringFog.decrypt("") + delay)
            }
            // Removing messages with the same what means a new schedule replaces any pending one,
            // even one for a different source id.
            removeMessages(messageWhat)
            val message = Message()
            message.what = messageWhat
            val data = Bundle()
            data.putInt(extraSourceId, sourceId)
            message.data = data
            sendMessageDelayed(message, delay)
        } else {
            // With randomAutoCache off, the load runs immediately on the calling thread.
            loadAdSource(sourceId)
        }
    }
}
