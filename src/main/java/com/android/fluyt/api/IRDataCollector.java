/*
 * Every event comes as a pair of overloads: a short form taking only the int space, and a longer
 * form that also takes a params map of extra fields.
 */
package com.android.fluyt.api;

import java.util.Map;

/**
 * Records the R data points of an ad space (trigger, feature PV, should show, shown, click, close, load fail).
 */
public interface IRDataCollector {
    /**
     * Only the trigger overloads add an int type, and the longer form places it after the map.
     */
    void recordTriggerPV(int space, int type);

    void recordTriggerPV(int space, Map<String, Object> params, int type);

    void recordAdFeaturePV(int space);

    void recordAdFeaturePV(int space, Map<String, Object> params);

    void recordAdShouldShow(int space);

    void recordAdShouldShow(int space, Map<String, Object> params);

    /**
     * The Unique variants are separate methods from recordAdShouldShow and recordAdShown, each
     * with its own pair of overloads.
     */
    void recordAdShouldShowUnique(int space);

    void recordAdShouldShowUnique(int space, Map<String, Object> params);

    void recordAdShown(int space);

    void recordAdShown(int space, Map<String, Object> params);

    void recordAdShownUnique(int space);

    void recordAdShownUnique(int space, Map<String, Object> params);

    void recordAdLoadFail(int space);

    void recordAdLoadFail(int space, Map<String, Object> params);

    void recordAdClick(int space);

    void recordAdClick(int space, Map<String, Object> params);

    void recordAdClose(int space);

    void recordAdClose(int space, Map<String, Object> params);
}
