/*
 * Forwards every test configuration call to the ConfigStore singleton, so settings made through
 * this class are the same ones read back from ConfigStore. It holds no state of its own, and each
 * method is a one-line delegation whose argument order matches the target. Calling the same setter
 * twice for a type replaces the earlier value, while addGroup appends.
 */
package com.gardavio.android.armada.utility

import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.TestAutoCacheConfig

class ArmadaConfigImpl : ITestArmadaConfig {
    override fun skipConfigUpdating(skip: Boolean) {
        ConfigStore.skipConfigUpdating(skip)
    }

    override fun enableAutoCache(type: Int, enabled: Boolean) {
        ConfigStore.setAutoCacheEnabled(type, enabled)
    }

    override fun supportMultiClickRegion() {
        ConfigStore.enableMultiClickRegion()
    }

    /**
     * Replaces the store's element list with this one and turns the flag on; the no-argument
     * overload keeps whatever list is already stored.
     */
    override fun supportMultiClickRegion(elements: List<MtrVElm>) {
        ConfigStore.enableMultiClickRegion(elements)
    }

    override fun enableImagePreload(type: Int, enabled: Boolean) {
        ConfigStore.setImagePreloadEnabled(type, enabled)
    }

    /**
     * Each call appends a new group under the type rather than replacing earlier groups.
     */
    override fun addGroup(type: Int, ids: Array<String?>, ratios: DoubleArray, priority: Int, preloadEnabled: Boolean, autoCache: Boolean, serial: Boolean) {
        ConfigStore.addGroup(type, ids, ratios, priority, preloadEnabled, autoCache, serial)
    }

    override fun setDefaultPlacement(placement: String, newPlacement: String) {
        ConfigStore.setDefaultPlacement(placement, newPlacement)
    }

    override fun enableHeadBidding(enabled: Boolean) {
        ConfigStore.enableHeadBidding(enabled)
    }

    override fun setAutoCacheConfig(key: Int, config: TestAutoCacheConfig) {
        ConfigStore.setAutoCacheConfig(key, config)
    }

    override fun setSerialLoad(type: Int, enabled: Boolean) {
        ConfigStore.setSerialLoadEnabled(type, enabled)
    }

}
