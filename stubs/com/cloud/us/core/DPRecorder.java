// Stand-in for the maker's data-point library (com.cloud.us.core.DPRecorder): only the members this project calls.
package com.cloud.us.core;

import java.util.Map;

/**
 * The real recorder uploads data points to the maker's server. The stand-in keeps only the config it
 * is given and records and sends nothing.
 */
public final class DPRecorder {
    private static volatile IDPConfig sConfig;

    private DPRecorder() {}

    public static void initialize(IDPConfig config) {
        sConfig = config;
    }

    public static void record(String type, String name, Map<String, Object> params) {}

    public static void send(boolean force) {}

    /** The device clock: no server time can be had. */
    public static long getReasonableTime() {
        return System.currentTimeMillis();
    }
}
