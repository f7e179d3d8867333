// Stand-in for the maker's activity-report client (com.cloud.sdk.active.ActiveInfoDelegate): only the members this project implements.
package com.cloud.sdk.active;

/** What the host reports about itself with an activity report. */
public interface ActiveInfoDelegate {
    int getStubVrsion();

    int getLevel();

    String getBuildId();

    String getTaid();

    String getActinfo();

    String getAfId();

    String getGoogleId();

    String getAndroidId();

    String getActivateSource();
}
