/*
 * Listens for ad events as an RDataCollector.RDataObservable. For supported spaces it passes a
 * path string of the form key/space to IFluytAssist.recordFirebase, with a null second argument.
 * Only the trigger, feature, should-show, shown and click handlers have a body; the unique, close
 * and load-fail handlers do nothing, and params is never read. Every call is gated by
 * isSupportAdSpace.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IFluytAssist
import com.`fun`.pocket.games.StringFog

class FirebaseRDP(private val mFluytAssist: IFluytAssist) : RDataCollector.RDataObservable {
    override fun onTriggerPV(space: Int, params: Map<String, Any?>) {
        if (isSupportAdSpace(space)) {
            val key = StringFog.decrypt("")
            mFluytAssist.recordFirebase(wrapperRDP(key, space), null)
        }
    }

    override fun onAdFeaturePV(space: Int, params: Map<String, Any?>) {
        if (isSupportAdSpace(space)) {
            val key = StringFog.decrypt("")
            mFluytAssist.recordFirebase(wrapperRDP(key, space), null)
        }

    }

    override fun onAdShouldShow(space: Int, params: Map<String, Any?>) {
        if (isSupportAdSpace(space)) {
            val key = StringFog.decrypt("")
            mFluytAssist.recordFirebase(wrapperRDP(key, space), null)
        }

    }

    override fun onAdShouldShowUnique(space: Int, params: Map<String, Any?>) {
    }

    override fun onAdShown(space: Int, params: Map<String, Any?>) {
        if (isSupportAdSpace(space)) {
            val key = StringFog.decrypt("")
            mFluytAssist.recordFirebase(wrapperRDP(key, space), null)
        }
    }

    override fun onAdShownUnique(space: Int, params: Map<String, Any?>) {
    }

    override fun onAdClick(space: Int, params: Map<String, Any?>) {
        if (isSupportAdSpace(space)) {
            val key = StringFog.decrypt("")
            mFluytAssist.recordFirebase(wrapperRDP(key, space), null)
        }
    }

    override fun onAdClose(space: Int, params: Map<String, Any?>) {
    }

    override fun onAdLoadFail(space: Int, params: Map<String, Any?>) {
    }

    /**
     * Joins the key and the space with a slash, so a key k and space 3 give "k/3".
     */
    private fun wrapperRDP(key: String, space: Int): String {
        return "$key/$space"
    }

    /**
     * Returns false for every space, so as written none of the handlers reaches recordFirebase.
     */
    private fun isSupportAdSpace(space: Int): Boolean {
        return false
    }


}
