// Stand-in for the maker's Metis statistics library (com.gardavio.metis): no network; only the members this project calls.
package com.gardavio.metis;

import java.util.Map;

/** Receives Metis statistic events; the stand-in never produces any. */
public abstract class AbsMetisAssist {
    public void onStatisticRecord(String eventId, String eventType, Map<String, Object> attributes) {}
}
