// Stand-in for the maker's permission-usage library (com.zgg.check.permission.usage.Recorder): only the members this project calls.
package com.zgg.check.permission.usage;

import java.util.Map;

/** Sink the library hands its events to; implemented by the project. */
public interface Recorder {
    void record(String event, Map<String, Object> params);
}
