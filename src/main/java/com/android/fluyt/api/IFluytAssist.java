/*
 * Implemented by the host and read by the SDK through getters and recording calls. Beyond identity
 * and servers, it also supplies the foreground app, the editor package and the input type, several
 * feature booleans, premium state and a token. It also supplies backup config maps keyed by
 * Integer, a notification channel, and certificate file settings next to an ignore-SSL flag.
 */
package com.android.fluyt.api;

import android.app.NotificationChannel;
import android.content.Context;

import com.gardavio.android.armada.api.IConfigAssist;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host app hands to Fluyt: its identity, server addresses, switches and data point recording.
 */
public interface IFluytAssist {
    IConfigAssist getConfigAssist();

    String getForegroundApp();

    String getEditorPackageName();

    String getInputType();

    boolean foregroundAppSense();

    boolean tkOn();

    boolean optionalUsageEnabled();

    boolean canUploadInfo();

    boolean debugMode();

    String getServerRegion();

    String getServerUrl();

    String getDVCServerUrl();

    String getCDNServerUrl();

    boolean isPremium();

    String getToken();

    IUserSwitches getUserSwitches();

    IDefaultSwitches getDefaultSwitches();

    String getAppId();

    int getVersion();

    String getChannelCode();

    String getRecommendChannelCode();

    int getAppLabelRes();

    void initializeDP(Context context);

    /**
     * The four recordData overloads share a String key and differ only in the value type.
     * recordRData and recordFirebase take the same key-and-map shape.
     */
    void recordData(String key, String value);

    void recordData(String key, int value);

    void recordData(String key, boolean value);

    void recordData(String key, Map<String, Object> params);

    void recordRData(String key, Map<String, Object> params);

    void recordFirebase(String key, Map<String, Object> params);

    /**
     * NotificationChannel is a platform type that exists only on API 26 and later.
     */
    NotificationChannel getNotificationChannel();

    HashMap<Integer, String> getBackupMaterialConfigs();

    HashMap<Integer, String> getBackupFunctionConfigs();

    String getCertificateFilePath();

    String getCertificatePassword();

    String getCertificatePathType();

    boolean ignoreSSLCertificate();
}
