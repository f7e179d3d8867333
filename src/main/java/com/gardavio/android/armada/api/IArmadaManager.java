/*
 * Per-space control of materials. A source is created for an int space by kind (embedded, popup,
 * strip, incentive or notification) and requested with a LoadMaterialCallBack. Its material is
 * then read back through the typed fetch methods. Most of the 66 methods take the space first. The
 * rest cover popup state, a long-keyed material store, launcher info, switch updates and apps
 * config. Function and material configs carry per-space version timestamps, error codes and backup
 * copies.
 */
package com.gardavio.android.armada.api;

import java.util.List;
import java.util.Map;

public interface IArmadaManager {
    void createEmbeddedSource(int space, int type);

    void createEmbeddedSource(int space, int type, StrS strS);

    void createPopupSource(int space);

    void createPopupSource(int space, StrS strS);

    void createStripSource(int space);

    void createIncentiveSource(int space);

    void createNotificationSource(int space);

    void setInternalSpace(int space, boolean internal);

    boolean isInternalSpace(int space);

    void setChoicePlacement(int space, ChPlm placement);

    void setPopUpTemplate(int space, String template);

    void addRequestParam(int space, Map<String, String> params);

    void appendBlockData(Map<String, Object> data);

    /**
     * The shorter overloads leave out the timeout, the MtrRqTp or the params map that the
     * five-argument form takes.
     */
    void requestMaterial(int space, LoadMaterialCallBack callback);

    void requestMaterial(int space, LoadMaterialCallBack callback, long timeout);

    void requestMaterial(int space, LoadMaterialCallBack callback, MtrRqTp requestType, Map<String, Object> params);

    void requestMaterial(int space, LoadMaterialCallBack callback, long timeout, MtrRqTp requestType,
                         Map<String, Object> params);

    void finishRequest(int space);

    boolean hasCache(int space);

    boolean isShowable(int space);

    List<IEmbeddedMaterial> fetchEmbeddedMaterial(int space);

    List<IEmbeddedMaterial> fetchEmbeddedMaterial(int space, int type);

    IPopupMaterial fetchPopupMaterial(int space);

    IStripMaterial fetchStripMaterial(int space);

    IIncentiveMaterial fetchIncentiveMaterial(int space);

    INotificationMaterial fetchNotificationMaterial(int space);

    /**
     * depositMaterial and withDrawMaterial share a long key rather than a space, so a material is
     * matched by that key alone.
     */
    void depositMaterial(long key, IMaterial material);

    IMaterial withDrawMaterial(long key);

    boolean isPopupShowing();

    /**
     * A per-space query and setter pair for a pending start of the popup activity.
     */
    boolean needPendStartPopupActivity(int space);

    void pendStartPopupActivity(int space, boolean pend);

    void recordShouldShow(int space);

    void setLauncherActivity(String activity);

    void setLauncherSessionOrigin(String origin);

    void startAutoCache(int space);

    void stopAutoCache(int space);

    void setClickableView(int space, List<MtrVElm> elements, boolean canClickAll);

    void setClickableView(int space, String loaderTypeName, List<MtrVElm> elements, boolean canClickAll);

    IFunctionConfig updateFunctionConfig(int space);

    IFunctionConfig getCurrentFunctionConfig(int space);

    boolean isFunctionEnabled(int space, boolean defaultValue);

    boolean forbidFunctionForMemory();

    long getFunctionConfigVersionTimestamp(int space);

    void setBackupFunctionConfig(int space, String config);

    void setBackupMaterialConfig(int space, String config);

    boolean hasBackupMaterialConfig(int space);

    long getArmadaConfigVersionTimestamp(int space);

    int getMaterialConfigErrorCode(int space);

    /**
     * Two views of the same space: getMaterialConfigErrorCode gives an int, getMaterialErrorCode
     * an MtrErCd constant.
     */
    MtrErCd getMaterialErrorCode(int space);

    String getSearchId(int space);

    void updateSwitches();

    void forceUpdateSwitches();

    void onSwitchUpdateEvent();

    void registerSwitchListener(int space, ISwitchListener listener);

    void unregisterSwitchListener(int space);

    void addSwitchReferrerListener(ISwitchReferrerListener listener);

    void removeSwitchReferrerListener(ISwitchReferrerListener listener);

    int getSwitchConfigErrorCode(int space);

    long getSwitchConfigVersionTimestamp();

    void setAppsConfig(String config);

    void setAppConfigSpaces(List<Integer> spaces);

    String getAppsConfig(int space);

    /**
     * The four SSP calls share one shape: space, an int sspId, a unit string and extra text.
     */
    void sendSSPRequest(int space, int sspId, String sspUnit, String extra);

    void sendSSPFill(int space, int sspId, String sspUnit, String extra);

    void sendSSPEd(int space, int sspId, String sspUnit, String extra);

    void sendSSPClick(int space, int sspId, String sspUnit, String extra);
}
