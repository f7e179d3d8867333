/*
 * Forwards cache broadcasts to CacheScheduler. Each broadcast needs an id extra, which may be
 * logged in debug mode, and nothing is done until ArmadaManager reports it is initialized. The
 * action selects autoCache, updateCacheTime or refreshCacheTime, and the last two also receive the
 * time extra.
 */
package com.gardavio.android.armada.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.utility.ArmadaLog

class AutoCacheReceiver :BroadcastReceiver(){

    override fun onReceive(context: Context, intent: Intent?) {
        if(intent == null) return
        // A missing id reads as 0, which the id check below rejects.
        val id = intent.getIntExtra(EXTRA_ID, 0)
        if(ArmadaManager.sDebugMode){
            ArmadaLog.instance.info(StringFog.decrypt("") + intent + StringFog.decrypt("") + id)
        }
        if(!ArmadaManager.sInitialized) return
        if(id <= 0 || intent.action == null) return
        // An action that matches none of the three constants is ignored.
        when(intent.action){
            ACTION_RELEASE -> CacheScheduler.getInstance().autoCache(context, id)
            ACTION_LOAD ->{
                // A missing time extra is passed on as 0.
                val l = intent.getLongExtra(EXTRA_TIME, 0)
                CacheScheduler.getInstance().updateCacheTime(context, id, l)
            }
            ACTION_PRELOAD ->{
                val l = intent.getLongExtra(EXTRA_TIME, 0)
                CacheScheduler.getInstance().refreshCacheTime(context, id, l)
            }
        }
    }

    companion object {
        @JvmField
        internal val ACTION_RELEASE = StringFog.decrypt("")
        @JvmField
        internal val ACTION_LOAD = StringFog.decrypt("")
        @JvmField
        internal val ACTION_PRELOAD = StringFog.decrypt("")

        @JvmField
        internal val EXTRA_TIME = StringFog.decrypt("")
        @JvmField
        internal val EXTRA_ID = StringFog.decrypt("")
    }
}
