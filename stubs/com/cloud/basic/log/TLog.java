// Stand-in for the maker's log library (com.cloud.basic.log.TLog): only the members this project calls.
package com.cloud.basic.log;

import com.nip.s.LogLevel;

/** Holds the logger the host registers; the stand-in libraries write no log lines through it. */
public final class TLog {
    private static volatile ISimpleLogger sLogger;

    private TLog() {}

    public interface ISimpleLogger {
        void print(LogLevel level, String tag, String content);
    }

    public static void registerLogger(ISimpleLogger logger) {
        sLogger = logger;
    }
}
