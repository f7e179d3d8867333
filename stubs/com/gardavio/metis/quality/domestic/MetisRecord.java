// Stand-in for the maker's Metis statistics library (com.gardavio.metis.quality.domestic): no network; only the members this project calls.
package com.gardavio.metis.quality.domestic;

import android.os.SystemClock;
import com.gardavio.metis.quality.model.AdRequestStateMessage;

/** Records nothing; createRequest only stamps the request times on a new message. */
public final class MetisRecord {
    private MetisRecord() {}

    public static void onSingleAdFetch(int sspId, String placementId) {}

    public static AdRequestStateMessage createRequest(String version, int spaceId, int sspId,
            String placementId, String typeName, int count) {
        AdRequestStateMessage message = new AdRequestStateMessage();
        message.setRequestAdTime(System.currentTimeMillis());
        message.setRequestAdElapsedTime(SystemClock.elapsedRealtime());
        return message;
    }

    public static void onAdFilled(AdRequestStateMessage message, int filled, int errorCode, String reason) {}
}
