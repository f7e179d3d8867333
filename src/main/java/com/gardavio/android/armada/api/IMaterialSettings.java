/*
 * Key-value store for the SDK's config records. Function and material configs are indexed by an
 * int and hold a body, a backup body and three timestamps: update server, version and config.
 * Function configs also keep an update time, last request time, request count and error code, as
 * does the single switch config beside its int-indexed switch values. Other fields hold version
 * codes, referrer and transback strings, auto-cache records, material life, alive time, per-pid
 * request data and a policy with its update time.
 */
package com.gardavio.android.armada.api;

/**
 * Persistent settings of the material sdk.
 */
public interface IMaterialSettings {
    void setCommonResConfig(String config);

    String getCommonResConfig();

    /**
     * Switch values are ints stored by index, separate from the single switch config fields that
     * follow.
     */
    void setSwitch(int index, int value);

    int getSwitch(int index);

    void setLastSwitchConfigUpdateTime(long time);

    long getLastSwitchConfigUpdateTime();

    void setSwitchConfigLastRequestTime(long time);

    long getSwitchConfigLastRequestTime();

    void setSwitchConfigRequestTimes(int times);

    int getSwitchConfigRequestTimes();

    void setSwitchConfigErrorCode(int configErrorCode);

    int getSwitchConfigErrorCode();

    void setCurrentVersionCode(String versionCode);

    String getCurrentVersionCode();

    /**
     * Current and last version codes are stored apart, so the two can be compared.
     */
    void setLastVersionCode(String versionCode);

    String getLastVersionCode();

    void setSwitchConfigUpdateServerTimestamp(long timestamp);

    long getSwitchConfigUpdateServerTimestamp();

    void setSwitchConfigVersionTimestamp(long timestamp);

    long getSwitchConfigVersionTimestamp();

    void setSwitchConfigConfigTimestamp(long timestamp);

    long getSwitchConfigConfigTimestamp();

    void setFunctionConfigUpdateServerTimestamp(int index, long timestamp);

    long getFunctionConfigUpdateServerTimestamp(int index);

    void setFunctionConfigVersionTimestamp(int index, long timestamp);

    long getFunctionConfigVersionTimestamp(int index);

    void setFunctionConfigConfigTimestamp(int index, long timestamp);

    long getFunctionConfigConfigTimestamp(int index);

    void setMaterialConfigUpdateServerTimestamp(int index, long timestamp);

    long getMaterialConfigUpdateServerTimestamp(int index);

    void setMaterialConfigVersionTimestamp(int index, long timestamp);

    long getMaterialConfigVersionTimestamp(int index);

    void setMaterialConfigConfigTimestamp(int index, long timestamp);

    long getMaterialConfigConfigTimestamp(int index);

    void setFunctionConfig(int index, String config);

    String getFunctionConfig(int index);

    void setBackupFunctionConfig(int index, String config);

    String getBackupFunctionConfig(int index);

    void setFunctionConfigUpdateTime(int index, long time);

    long getFunctionConfigUpdateTime(int index);

    void setFunctionConfigLastRequestTime(int index, long time);

    long getFunctionConfigLastRequestTime(int index);

    void setFunctionConfigRequestTimes(int index, int times);

    int getFunctionConfigRequestTimes(int index);

    void setFunctionConfigErrorCode(int index, int configErrorCode);

    int getFunctionConfigErrorCode(int index);

    void setMaterialConfig(int index, String config);

    String getMaterialConfig(int index);

    void setBackupMaterialConfig(int index, String config);

    String getBackupMaterialConfig(int index);

    void setAutoCacheRecord(int index, String record);

    String getAutoCacheRecord(int index);

    /**
     * The getter takes no index, so one value is returned for all callers.
     */
    void setAllowPersonalizedMaterial(int index);

    int getAllowPersonalizedMaterial();

    void setSwitchReferrer(String referrer);

    String getSwitchReferrer();

    void setSwitchTransBack(String transback);

    String getSwitchTransBack();

    void setArmadaVersionCode(int code);

    int getLastArmadaVersionCode();

    /**
     * The only bulk call here; every other method sets or reads one field.
     */
    void clearArmadaConfig();

    /**
     * Material life is read and saved as one string, so its format is left to the caller.
     */
    String readMaterialLife();

    void saveMaterialLife(String content);

    void setAliveTime(long time);

    long getLastAliveTime();

    /**
     * Platform request time and request data are keyed by a String pid, not an int index.
     */
    void setLastRequestTime(String pid, long time);

    long getLastRequestTime(String pid);

    void setPlatformRequests(String pid, String requests);

    String getPlatformRequests(String pid);

    void setPolicy(String policy);

    String getPolicy();

    void setPolicyUpdateTime(long time);

    long getPolicyUpdateTime();
}
