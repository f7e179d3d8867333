// Stand-in for the maker's auto-tracking library (com.biggroup.tracker.tracer.AutoTrack): only the members this project calls.
package com.biggroup.tracker.tracer;

import com.nip.i.Pas;

/** Entry points for events the host reports by hand; the stand-in records nothing. */
public final class AutoTrack {
    private AutoTrack() {}

    public static void onPushNotificationClick(String pushInfo) {}

    public static void onNormalNotificationClick(String notificationId, String tid, boolean isLocal) {}

    public static void onOuterPopupClick(String popupId, String tid) {}

    public static void onADEvent(Pas.Ad type, String space, String result, String extra) {}
}
