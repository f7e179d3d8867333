// Stand-in for the maker's activation client (com.cloud.sdk.activate.AbsActivateAssist): only the members this project implements.
package com.cloud.sdk.activate;

import android.content.Context;
import com.nip.p.TrustMeta;
import java.util.List;

/** What the host tells the activation client about the app and the device. */
public abstract class AbsActivateAssist {
    public abstract TrustMeta getTrustMeta();

    public abstract String getUUID();

    public abstract String getAppName();

    public abstract Context getContext();

    public abstract String getIdentifier();

    public abstract boolean isDebugMode();

    public abstract String getServerAddress();

    public abstract String getRecommendChannelCode();

    public abstract String getChannelCode();

    public abstract List<KVParam> getOtherParams();

    public abstract String getSO();

    public abstract String getAID();
}
