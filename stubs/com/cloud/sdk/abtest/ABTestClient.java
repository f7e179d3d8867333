// Stand-in for the maker's A/B test client (com.cloud.sdk.abtest.ABTestClient): only the members this project calls.
package com.cloud.sdk.abtest;

import android.content.Context;
import com.nip.p.TrustMeta;
import java.util.ArrayList;

/**
 * Experiments are assigned by the maker's server, which cannot be reached: the app belongs to no
 * experiment, every parameter has its default value and the experiment mark is empty.
 */
public final class ABTestClient {
    private static final ABTestClient INSTANCE = new ABTestClient();

    private ABTestClient() {}

    public static ABTestClient getInstance() {
        return INSTANCE;
    }

    public static void setDebugMode(boolean debug) {}

    public void initialize(Context context, String pkg, String identifier, TrustMeta trustMeta,
            ArrayList<String> autoTriggerDivs) {}

    public void triggerTokenUpdate(String token, String serverAddress) {}

    public void triggerDiversion(ArrayList<String> divIds) {}

    public String getParamValue(String paramName, String defaultValue) {
        return defaultValue;
    }

    public boolean belongsToExperiment(String experimentId) {
        return false;
    }

    public String getExperimentMark() {
        return "";
    }
}
