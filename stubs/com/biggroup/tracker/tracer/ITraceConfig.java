// Stand-in for the maker's auto-tracking library (com.biggroup.tracker.tracer.ITraceConfig): only the members this project calls.
package com.biggroup.tracker.tracer;

import java.util.Map;

/** What the host gives the tracer: a sink for events, the session id and the clock. */
public interface ITraceConfig {
    void onRecord(String name, String type, Map<String, String> detail);

    String getSessionID();

    long getTimeStamp();
}
