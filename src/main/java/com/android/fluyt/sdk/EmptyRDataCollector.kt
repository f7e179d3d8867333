/*
 * Implements IRDataCollector with empty bodies, so click, close, page-view, should-show, shown and
 * load-fail records are dropped for any space. Each event has a plain overload and a params
 * overload, and neither keeps the space, the map or the trigger type.
 */
package com.android.fluyt.sdk

import com.android.fluyt.api.IRDataCollector

class EmptyRDataCollector : IRDataCollector {
    override fun recordAdClick(space: Int) {}

    override fun recordAdClick(space: Int, params: Map<String, Any>) {}

    override fun recordAdClose(space: Int) {}

    override fun recordAdClose(space: Int, params: Map<String, Any>) {}

    override fun recordAdFeaturePV(space: Int) {}

    override fun recordAdFeaturePV(space: Int, params: Map<String, Any>) {}

    override fun recordAdLoadFail(space: Int) {}

    override fun recordAdLoadFail(space: Int, params: Map<String, Any>) {}

    override fun recordAdShouldShow(space: Int) {}

    override fun recordAdShouldShow(space: Int, params: Map<String, Any>) {}

    override fun recordAdShouldShowUnique(space: Int) {}

    override fun recordAdShouldShowUnique(space: Int, params: Map<String, Any>) {}

    override fun recordAdShown(space: Int) {}

    override fun recordAdShown(space: Int, params: Map<String, Any>) {}

    override fun recordAdShownUnique(space: Int) {}

    override fun recordAdShownUnique(space: Int, params: Map<String, Any>) {}

    /**
     * The type argument of both trigger overloads is ignored like everything else.
     */
    override fun recordTriggerPV(space: Int, type: Int) {}

    override fun recordTriggerPV(space: Int, params: Map<String, Any>, type: Int) {}

}
