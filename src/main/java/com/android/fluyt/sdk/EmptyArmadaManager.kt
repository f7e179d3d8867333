/*
 * Stands in for the armada manager. Every query gets a neutral answer: null, false, 0 or a new
 * EmptyFunctionConfig. A few calls are written into shared collections on the Fluyt object. Source
 * creation appends ArmadaSourceInfo entries to Fluyt.mSourceInfoList, which setInternalSpace and
 * isInternalSpace later search by space. Material requests store a callback and an interrupt time
 * per space. Click regions, switch listeners, popup templates and auto-cache spaces are recorded
 * there too. Only the internal-space lookup reads any of this back, and no stored callback is
 * invoked here.
 */
package com.android.fluyt.sdk

import com.gardavio.android.armada.api.ChPlm
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IFunctionConfig
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.INotificationMaterial
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.ISwitchListener
import com.gardavio.android.armada.api.ISwitchReferrerListener
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.StrS

/**
 * Every override that is not a stub writes to collections reached through Fluyt rather than to
 * fields of this instance, so separate managers share the same recorded state.
 */
class EmptyArmadaManager : IArmadaManager {
    override fun addRequestParam(space: Int, params: Map<String, String>) {
    }

    override fun addSwitchReferrerListener(listener: ISwitchReferrerListener) {
    }

    override fun appendBlockData(data: MutableMap<String, Any>) {
    }

    /**
     * Appends a new entry tagged sourceType 1 on every call. Nothing checks for an existing entry
     * with the same space, so repeated calls for one space leave duplicates in the list.
     */
    override fun createEmbeddedSource(space: Int, count: Int) {
        // let returns it from the block, so info is the configured ArmadaSourceInfo itself; the
        // same idiom builds every entry below.
        val info = ArmadaSourceInfo().let {
            it.space = space
            it.count = count
            it.sourceType = 1
            it
        }
        Fluyt.mSourceInfoList.add(info)
    }

    /**
     * Same as the two-argument overload but also keeps size, which may be null.
     */
    override fun createEmbeddedSource(space: Int, count: Int, size: StrS?) {
        val info = ArmadaSourceInfo().let {
            it.space = space
            it.count = count
            it.size = size
            it.sourceType = 1
            it
        }
        Fluyt.mSourceInfoList.add(info)
    }

    override fun createNotificationSource(space: Int) {
    }

    /**
     * Popup entries use sourceType 2 and leave count unassigned.
     */
    override fun createPopupSource(space: Int) {
        val info = ArmadaSourceInfo().let {
            it.space = space
            it.sourceType = 2
            it
        }
        Fluyt.mSourceInfoList.add(info)
    }

    override fun createPopupSource(space: Int, size: StrS?) {
        val info = ArmadaSourceInfo().let {
            it.space = space
            it.size = size
            it.sourceType = 2
            it
        }
        Fluyt.mSourceInfoList.add(info)
    }

    /**
     * Strip entries are tagged 3 and incentive entries below are tagged 4.
     * createNotificationSource records nothing, so a notification space gets no entry and
     * setInternalSpace cannot mark it.
     */
    override fun createStripSource(space: Int) {
        val info = ArmadaSourceInfo().let {
            it.space = space
            it.sourceType = 3
            it
        }
        Fluyt.mSourceInfoList.add(info)
    }

    override fun createIncentiveSource(space: Int) {
        val info = ArmadaSourceInfo().let {
            it.space = space
            it.sourceType = 4
            it
        }
        Fluyt.mSourceInfoList.add(info)
    }

    override fun depositMaterial(key: Long, material: IMaterial) {
    }

    /**
     * All fetch methods return null, so a caller gets no material even after requestMaterial has
     * stored its callback.
     */
    override fun fetchEmbeddedMaterial(space: Int): MutableList<IEmbeddedMaterial>? {
        return null
    }

    override fun fetchEmbeddedMaterial(space: Int, count: Int): MutableList<IEmbeddedMaterial>? {
        return null
    }

    override fun fetchIncentiveMaterial(space: Int): IIncentiveMaterial? {
        return null
    }

    override fun fetchNotificationMaterial(space: Int): INotificationMaterial? {
        return null
    }

    override fun fetchPopupMaterial(space: Int): IPopupMaterial? {
        return null
    }

    override fun fetchStripMaterial(space: Int): IStripMaterial? {
        return null
    }

    override fun finishRequest(space: Int) {
    }

    override fun forbidFunctionForMemory(): Boolean {
        return false
    }

    override fun forceUpdateSwitches() {
    }

    override fun getAppsConfig(space: Int): String? {
        return null
    }

    override fun getArmadaConfigVersionTimestamp(space: Int): Long {
        return 0L
    }

    /**
     * Builds a fresh EmptyFunctionConfig on each call, because the return type is non-nullable;
     * updateFunctionConfig does the same.
     */
    override fun getCurrentFunctionConfig(space: Int): IFunctionConfig {
        return EmptyFunctionConfig()
    }

    override fun getFunctionConfigVersionTimestamp(space: Int): Long {
        return 0L
    }

    override fun getMaterialConfigErrorCode(space: Int): Int {
        return 0
    }

    override fun getMaterialErrorCode(space: Int): MtrErCd {
        return MtrErCd.N
    }

    override fun getSearchId(space: Int): String? {
        return ""
    }

    override fun getSwitchConfigErrorCode(space: Int): Int {
        return 0
    }

    override fun getSwitchConfigVersionTimestamp(): Long {
        return 0L
    }

    override fun hasBackupMaterialConfig(space: Int): Boolean {
        return false
    }

    override fun hasCache(space: Int): Boolean {
        return false
    }

    /**
     * defaultValue is ignored; the answer is false for every space.
     */
    override fun isFunctionEnabled(space: Int, defaultValue: Boolean): Boolean {
        return false
    }

    /**
     * Returns the flag of the first entry whose space matches, and false when no create*Source
     * call has added one. Example: after createPopupSource(5) and then setInternalSpace(5, true),
     * this returns true for 5 and false for 6.
     */
    override fun isInternalSpace(space: Int): Boolean {
        for (info in Fluyt.mSourceInfoList) {
            if (info.space == space) {
                return info.internal
            }
        }
        return false
    }

    override fun isPopupShowing(): Boolean {
        return false
    }

    override fun isShowable(space: Int): Boolean {
        return false
    }

    override fun needPendStartPopupActivity(space: Int): Boolean {
        return false
    }

    override fun onSwitchUpdateEvent() {
    }

    override fun pendStartPopupActivity(space: Int, pend: Boolean) {
    }

    override fun recordShouldShow(space: Int) {
    }

    override fun removeSwitchReferrerListener(listener: ISwitchReferrerListener) {
    }

    /**
     * A null callback skips the put, leaving any callback already stored for the space untouched,
     * but the interrupt time is written either way. Overloads without an interruptTime parameter
     * store 0L.
     */
    override fun requestMaterial(space: Int, callback: LoadMaterialCallBack?) {
        if (callback != null) {
            Fluyt.mPendingRequests.put(space, callback)
        }

        Fluyt.mInterruptTimes.put(space, 0L)
    }

    override fun requestMaterial(space: Int, callback: LoadMaterialCallBack?, interruptTime: Long) {
        if (callback != null) {
            Fluyt.mPendingRequests.put(space, callback)
        }

        Fluyt.mInterruptTimes.put(space, interruptTime)
    }

    /**
     * requestType and params are accepted but not stored; only the callback and a 0L interrupt
     * time are kept.
     */
    override fun requestMaterial(
        space: Int,
        callback: LoadMaterialCallBack?,
        requestType: MtrRqTp,
        params: Map<String, Any>?
    ) {
        if (callback != null) {
            Fluyt.mPendingRequests.put(space, callback)
        }

        Fluyt.mInterruptTimes.put(space, 0L)
    }

    /**
     * As in the other overloads, requestType and params are dropped; the given interruptTime is
     * stored for the space.
     */
    override fun requestMaterial(
        space: Int,
        callback: LoadMaterialCallBack?,
        interruptTime: Long,
        requestType: MtrRqTp,
        params: Map<String, Any>?
    ) {
        if (callback != null) {
            Fluyt.mPendingRequests.put(space, callback)
        }
        Fluyt.mInterruptTimes.put(space, interruptTime)
    }

    override fun sendSSPClick(space: Int, value: Int, key: String, extra: String) {
    }

    override fun sendSSPEd(space: Int, value: Int, key: String, extra: String) {
    }

    override fun sendSSPFill(space: Int, value: Int, key: String, extra: String?) {
    }

    override fun sendSSPRequest(space: Int, value: Int, key: String, extra: String?) {
    }

    override fun setAppConfigSpaces(spaces: MutableList<Int>) {
    }

    override fun setAppsConfig(config: String) {
    }

    override fun setBackupFunctionConfig(space: Int, config: String) {
    }

    override fun setBackupMaterialConfig(space: Int, config: String) {
    }

    override fun setChoicePlacement(space: Int, placement: ChPlm) {
    }

    /**
     * Each call appends a new ArmadaClickInfo, even for a space already listed, and this overload
     * never assigns loaderType.
     */
    override fun setClickableView(space: Int, elements: List<MtrVElm>, canClickWholeView: Boolean) {
        val info = ArmadaClickInfo().let {
            it.adSpace = space
            it.elements = elements
            it.canClickWholeView = canClickWholeView
            it
        }
        Fluyt.mArmadaClickInfoList.add(info)
    }

    override fun setClickableView(
        space: Int,
        loaderType: String,
        elements: List<MtrVElm>,
        canClickWholeView: Boolean
    ) {
        val info = ArmadaClickInfo().let {
            it.adSpace = space
            it.loaderType = loaderType
            it.elements = elements
            it.canClickWholeView = canClickWholeView
            it
        }
        Fluyt.mArmadaClickInfoList.add(info)
    }

    /**
     * Only the first entry matching space is updated, which mirrors the first-match read in
     * isInternalSpace. If no source was created for the space, the call does nothing, so it must
     * come after the create*Source call to take effect.
     */
    override fun setInternalSpace(space: Int, internal: Boolean) {
        for (info in Fluyt.mSourceInfoList) {
            if (info.space == space) {
                info.internal = internal
                break
            }
        }
    }

    override fun setLauncherActivity(activityName: String) {
    }

    override fun setLauncherSessionOrigin(origin: String) {
    }

    /**
     * Listeners are keyed by space in Fluyt.mSwitchListeners and unregisterSwitchListener removes
     * by the same key; nothing in this class calls them.
     */
    override fun registerSwitchListener(space: Int, listener: ISwitchListener) {
        Fluyt.mSwitchListeners.put(space, listener)
    }

    override fun unregisterSwitchListener(space: Int) {
        Fluyt.mSwitchListeners.remove(space)
    }

    /**
     * Templates are stored per space, but this class never reads them.
     */
    override fun setPopUpTemplate(space: Int, template: String) {
        Fluyt.mPopUpTemplates.put(space, template)
    }

    /**
     * Auto-cache bookkeeping is delegated to Fluyt's add and remove helpers.
     */
    override fun startAutoCache(space: Int) {
        Fluyt.addAutoCacheSpace(space)
    }

    override fun stopAutoCache(space: Int) {
        Fluyt.removeAutoCacheSpace(space)
    }

    override fun updateFunctionConfig(space: Int): IFunctionConfig {
        return EmptyFunctionConfig()
    }

    override fun updateSwitches() {
    }

    override fun withDrawMaterial(key: Long): IMaterial? {
        return null
    }
}
