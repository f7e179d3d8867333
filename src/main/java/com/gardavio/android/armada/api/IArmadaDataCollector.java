/*
 * Sink for SDK events. recordData carries a key with a string, int, boolean or map payload, or a
 * string plus a map. recordInternalData offers the single-payload forms under its own name, and
 * recordGdprData takes a name with parameters.
 */
package com.gardavio.android.armada.api;

import java.util.Map;

public interface IArmadaDataCollector {
    void recordData(String key, String value);

    void recordData(String key, int value);

    void recordData(String key, boolean value);

    void recordData(String key, Map<String, Object> params);

    void recordData(String key, String value, Map<String, Object> params);

    void recordInternalData(String key, String value);

    void recordInternalData(String key, int value);

    void recordInternalData(String key, boolean value);

    void recordInternalData(String key, Map<String, Object> params);

    void recordGdprData(String name, Map<String, Object> params);
}
