// Stand-in for the maker's R data-point library (com.r_dp.RDPHelper): only the members this project calls.
package com.r_dp;

import java.util.Map;

/**
 * The real helper turns ad events into data points for the assist. The stand-in keeps the assist it
 * is given (callers read it back from {@link #sRDPAssist}) and records no event.
 */
public final class RDPHelper {
    public static volatile IRDPAssist sRDPAssist;

    private static final RDPHelper INSTANCE = new RDPHelper();

    private RDPHelper() {}

    public static RDPHelper getInstance() {
        return INSTANCE;
    }

    public void init(IRDPAssist assist) {
        sRDPAssist = assist;
    }

    public void recordAdFeaturePV(int adId) {}

    public void recordAdFeaturePV(int adId, Map<String, Object> extra) {}

    public void recordAdShouldShow(int adId) {}

    public void recordAdShouldShow(int adId, Map<String, Object> extra) {}

    public void recordAdShouldShowUnique(int adId) {}

    public void recordAdShouldShowUnique(int adId, Map<String, Object> extra) {}

    public void recordAdShown(int adId) {}

    public void recordAdShown(int adId, Map<String, Object> extra) {}

    public void recordAdShownUnique(int adId) {}

    public void recordAdShownUnique(int adId, Map<String, Object> extra) {}

    public void recordAdLoadFail(int adId) {}

    public void recordAdLoadFail(int adId, Map<String, Object> extra) {}

    public void recordAdClick(int adId) {}

    public void recordAdClick(int adId, Map<String, Object> extra) {}

    public void recordAdClose(int adId) {}

    public void recordAdClose(int adId, Map<String, Object> extra) {}
}
