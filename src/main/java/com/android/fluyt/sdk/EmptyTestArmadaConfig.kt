/*
 * Implements ITestArmadaConfig with bodies that do nothing. Group definitions and the auto-cache,
 * bidding, image-preload, placement, serial-load, config-skip and click-region settings are
 * accepted and discarded.
 */
package com.android.fluyt.sdk

import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.TestAutoCacheConfig

class EmptyTestArmadaConfig : ITestArmadaConfig {
    /**
     * The arrays and flags passed here are neither read nor kept, so count need not match the
     * lengths of names or values.
     */
    override fun addGroup(
        space: Int,
        names: Array<out String>,
        values: DoubleArray,
        count: Int,
        firstFlag: Boolean,
        secondFlag: Boolean,
        thirdFlag: Boolean
    ) {
    }

    override fun enableAutoCache(space: Int, enable: Boolean) {
    }

    override fun enableHeadBidding(enable: Boolean) {
    }

    override fun enableImagePreload(space: Int, enable: Boolean) {
    }

    override fun setAutoCacheConfig(space: Int, config: TestAutoCacheConfig) {
    }

    override fun setDefaultPlacement(type: String, placement: String) {
    }

    override fun setSerialLoad(space: Int, serial: Boolean) {
    }

    override fun skipConfigUpdating(skip: Boolean) {
    }

    override fun supportMultiClickRegion() {
    }

    override fun supportMultiClickRegion(elements: MutableList<MtrVElm>) {
    }


}
