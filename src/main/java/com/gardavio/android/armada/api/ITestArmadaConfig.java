/*
 * Test overrides of SDK behaviour: skipping config updates, per-type auto cache, preload and
 * serial flags, click regions, head bidding, placement remapping and extra groups.
 */
package com.gardavio.android.armada.api;

import java.util.List;

public interface ITestArmadaConfig {
    void skipConfigUpdating(boolean skip);

    void enableAutoCache(int type, boolean enabled);

    void supportMultiClickRegion();

    void supportMultiClickRegion(List<MtrVElm> elements);

    void enableImagePreload(int type, boolean enabled);

    /**
     * Builds a group for a type from id and ratio arrays, with a priority and preload, auto-cache
     * and serial flags.
     */
    void addGroup(int type, String[] ids, double[] ratios, int priority, boolean preload, boolean autoCache,
                  boolean serial);

    void setDefaultPlacement(String placement, String newPlacement);

    void enableHeadBidding(boolean enabled);

    void setAutoCacheConfig(int type, TestAutoCacheConfig config);

    void setSerialLoad(int type, boolean enabled);
}
