/*
 * Contract shared by every material kind: type and space, the MtrRqTp and time of its request,
 * expiry, click and close listeners, and shown, close and destroy events.
 */
package com.gardavio.android.armada.api;

public interface IMaterial {
    int getMaterialType();

    int getMaterialSpace();

    MtrRqTp getRequestType();

    void setRequestType(MtrRqTp requestType);

    long getRequestTime();

    void setRequestTime(long requestTime);

    boolean isExpired();

    void onShown();

    void onClose();

    void setOnMaterialClickListener(OnMaterialClickListener listener);

    void setOnMaterialCloseListener(OnMaterialCloseListener listener);

    void destroy();
}
