/*
 * Host services the SDK queries: app id and version strings, server, DVC and CDN URLs, a token,
 * channel codes, the foreground app, a NotificationChannel, certificate path, password and type,
 * an IConfigAssist and several boolean toggles.
 */
package com.gardavio.android.armada.api;

import android.app.NotificationChannel;
import android.content.Context;

/**
 * Services of the host app.
 */
public interface IUtility {
    String getEditorPackageName();

    String getAppId();

    String getVersionCode();

    String getInputType();

    String getServerRegion();

    String getServerUrl();

    String getToken();

    String getForegroundApp();

    String getChannelCode();

    String getRecommendChannelCode();

    String getFluytVersionCode();

    NotificationChannel getNotificationChannel();

    String getDVCServerUrl();

    String getCDNServerUrl();

    boolean foregroundAppSense();

    boolean tkOn();

    /**
     * Unlike the other toggles, this one takes a Context.
     */
    boolean forcePersonalizedMaterial(Context context);

    String getCertificateFilePath();

    String getCertificatePassword();

    String getCertificatePathType();

    IConfigAssist getConfigAssist();

    boolean ignoreSSLCertificate();

    boolean optionalUsageEnabled();
}
