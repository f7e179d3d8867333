// Stand-in for the maker's data-point library (com.cloud.us.core.IDPConfig): only the members this project implements or calls.
package com.cloud.us.core;

import com.nip.p.TrustMeta;

/**
 * What the host tells the data-point recorder. The stand-in recorder uploads nothing and reads none
 * of it; the two members with a body are the ones the project calls through super.
 */
public abstract class IDPConfig {
    public abstract String getToken();

    public abstract boolean isDebugMode();

    public abstract void onTokenInvalid();

    public abstract int getHttpPort();

    public abstract int getHttpsPort();

    public abstract String getServerAddress();

    /** Upload interval for a kind of periodic info; by default 1 (no other setting is known). */
    public int getInfoInterval(int cycle) {
        return 1;
    }

    public abstract void recordCrash(String msg, Throwable exception);

    /** Longest wait before a forced upload, in ms; by default one hour. */
    public long getForceUploadInterval() {
        return 60L * 60L * 1000L;
    }

    public abstract void onStrategyUpdate(boolean useFileCache);

    public abstract TrustMeta getTrustMeta();

    public abstract String getStrategyFileContent();

    public abstract long getAlarmInterval();
}
