// Stand-in for the maker's log library (com.cloud.basic.log.SimpleLoggerFactory): only the members this project calls.
package com.cloud.basic.log;

/** Makes the logger handed to {@link TLog#registerLogger}; the stand-in uses the host's logger as it is. */
public final class SimpleLoggerFactory {
    private SimpleLoggerFactory() {}

    public static TLog.ISimpleLogger createSimpleLogger(TLog.ISimpleLogger logger) {
        return logger;
    }
}
