/*
 * Tries a placement's loaders one at a time in list order. startLoad starts the first loader that
 * can work and has no unmet condition; when forceLoad is set, the loader must also be enabled.
 * This controller becomes the listener of the loader it starts. On onNext, reportStatsInternal
 * resumes the same scan after currentIndex with the saved type, strict flag and extras, and the
 * superclass onNext runs only when no candidate remains.
 */
package com.gardavio.android.armada.sdk

import android.content.Context

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.loader.MaterialLoader
import com.gardavio.android.armada.utility.ArmadaLog

internal class SequentialRequest(adConfig: AdConfig2, forceReqBidD: Boolean, priority: Int
                                 , manager: MaterialManager2, requests: List<MaterialLoader>, targetAdType: Int)
    : PlacementCacheController(adConfig, false
        , forceReqBidD, priority, manager, requests, targetAdType, false){

    private var currentIndex = -1
    private var requestType = MtrRqTp.RT
    private var strict = false
    private var extras : Map<String ,Any>? =null

    override fun onStart() {
        super.onStart()
    }

    override fun startLoad(context: Context, forceLoad: Boolean, type: MtrRqTp, extra: Map<String, Any>?) {
        // A second call while active is ignored, so the saved settings come from the first call.
        if(active) return
        active = true
        loading = true
        // These settings are kept so that loaders started later from onNext are called the same
        // way.
        strict = forceLoad
        requestType = type
        extras = extra
        val total = requests.size
        for (i in 0 until total) {
            val loader = requests[i]
            if (!loader.loaderType2.canWork()) {
                continue
            }
            val met = loader.notMetCondition
            if (met != null){
                if(ArmadaManager.sDebugMode){
                    ArmadaLog.instance.warn(placement, loader.getLogTag()+ StringFog.decrypt("") + met)
                }
                continue
            }
            if (forceLoad && !loader.enabled){
                if(ArmadaManager.sDebugMode){
                    ArmadaLog.instance.warn(placement, loader.getLogTag()+ StringFog.decrypt(""))
                }
                continue
            }
            // Marks the loader now running; e.g. if loaders 0 and 1 are skipped and 2 starts, the
            // next scan begins at 3.
            currentIndex = i
            loader.setListener(this)
            loader.startLoad(context, type, forceLoad, extra)
            break
        }
        // With currentIndex still negative, no loader was started, so the scheduler is asked to
        // move on.
        if (currentIndex < 0) {
            active = false
            scheduler.loadNextOrDispatch(this, false)
        }
    }

    override fun onRelease() {

    }

    override fun onCancel() {
    }

    override fun onNext() {
        if(!reportStatsInternal()){
            super.onNext()
        }
    }

    private fun reportStatsInternal():Boolean {
        // Without a host context no further loader is tried, and the superclass onNext takes over.
        val context = ArmadaManager.sHostContext ?: return false
        val size = requests.size
        for(i in currentIndex+1 until size){
            val loader = requests[i]
            if (!loader.loaderType2.canWork()) {
                continue
            }
            val met = loader.notMetCondition
            if (met != null){
                if(ArmadaManager.sDebugMode){
                    ArmadaLog.instance.warn(placement, loader.getLogTag()+ StringFog.decrypt("") + met)
                }
                continue
            }
            // strict is the forceLoad value saved by startLoad, so both scans apply the enabled
            // check the same way.
            if (strict && !loader.enabled){
                if(ArmadaManager.sDebugMode){
                    ArmadaLog.instance.warn(placement, loader.getLogTag()+ StringFog.decrypt(""))
                }
                continue
            }
            currentIndex = i
            loader.setListener(this)
            // Returning true keeps the superclass onNext from running while this loader is
            // working.
            loader.startLoad(context, requestType, strict, extras)
            return true
        }
        return false
    }
}
