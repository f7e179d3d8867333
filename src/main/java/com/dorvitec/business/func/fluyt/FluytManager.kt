/*
 * Declares the contract for loading and showing Armada materials per integer ad space: strip,
 * incentive, popup and embedded kinds, each with a synchronous fetch, a network fetch and show
 * calls. Results come back through typed fetch callbacks. All four of these callbacks share the
 * empty IFetchCallBack parent, so MaterialConfig can keep any one of them in a single field.
 * Embedded materials can be shown in two ways: by template, using ArmadaViewCompat with an
 * ITemplate, or by WKBase, using WKBaseMaterialViewCompat with an ICustomMaterialView such as
 * DefaultCustomMaterialView. Most show calls come as overload ladders, and shorter forms simply
 * omit trailing listeners, callbacks or the needNotifyClickMaterial flag.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.dorvitec.business.base.AccountConfig

interface FluytManager {
    companion object {
        /**
         * Each status string is produced by StringFog.decrypt once, when the companion object is
         * first initialized, and is shared by every implementation.
         */
        val CHECK_SHOW_STATUS_SUCCESS = StringFog.decrypt("")
        val CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE = StringFog.decrypt("")
        val CHECK_SHOW_STATUS_WKBASE_INITIALIZING = StringFog.decrypt("")
        val CHECK_SHOW_STATUS_NO_TOKEN = StringFog.decrypt("")
    }
    /**
     * UserSwitches
     */
    var userSwitches: WKBaseUserSwitches
    /**
     * init
     */
    fun init()
    /**
     * Armada
     */
    val armada: IArmada
    /**
     * Exposed next to armada so callers can reach the Armada manager directly, bypassing the
     * methods below.
     */
    val armadaManager: IArmadaManager
    /**
     * The lookup returns null when no config matches, so callers must handle a missing ad space.
     */
    fun findMaterialConfigById(adSpace: Int): MaterialConfig?
    fun findMaterialById(adSpace: Int?):AccountConfig.MaterialBean?
    fun fluytShown():Boolean
    /**
     * Takes the base IMaterial type, so it applies to strip, incentive, popup and embedded
     * materials alike.
     */
    fun destroy(material: IMaterial)
    /**
     * This form adds an IMaterialLoaderType to the next overload, and both register clickable
     * MtrVElm views for one ad space.
     */
    fun setClickableView(
        adSpace: Int,
        loaderType: IMaterialLoaderType,
        clickableViews: List<MtrVElm>,
        needNotifyClickMaterial: Boolean
    )
    fun setClickableView(adSpace: Int, clickableViews: List<MtrVElm>, needNotifyClickMaterial: Boolean)
    /**
     * The ability to load can be checked in three ways: as a Boolean, through the three-outcome
     * callback, or as a reason String.
     */
    fun checkCanLoad():Boolean
    fun checkCanLoad(callBack: OnCheckCanLoadCallBack)
    fun checkCanLoadWithReason():String
    /**
     * The map is typed Map<String, Any>, so values of any kind can be passed in.
     */
    fun appendBlockUsage(map:Map<String,Any>)
    /**
     * Request materials by AdSpace from Armada.
     *
     * @param adSpace the ad space ID.
     */
    fun requestMaterialBySourceName(adSpace: Int)
    /**
     * The callback is nullable, so a request can be started without any result notification.
     */
    fun requestMaterialBySourceName(adSpace: Int,callBack: LoadMaterialCallBack?)
    fun updateIcon()
    /**
     * Show strip material by AdSpace.
     * @param adSpace the ad space ID.
     */
    fun showStrip(adSpace: Int, parentGroup: ViewGroup)
    /**
     * Adds a click listener and a fetch callback, both nullable, to the two-argument form.
     */
    fun showStrip(
        adSpace: Int,
        parentGroup: ViewGroup,
        materialClickListener: OnMaterialClickListener?,
        callback: OnStripMaterialFetchCallback?,
    )
    /**
     * The fullest strip form, adding needNotifyClickMaterial to the overload above.
     */
    fun showStrip(
        adSpace: Int,
        parentGroup: ViewGroup,
        materialClickListener: OnMaterialClickListener?,
        callback: OnStripMaterialFetchCallback?,
        needNotifyClickMaterial: Boolean
    )
    /**
     * Keeps the fetch callback but omits the click listener.
     */
    fun showStrip(adSpace: Int, parentGroup: ViewGroup, callback: OnStripMaterialFetchCallback?)
    /**
     * Each showIncentive overload with a Context has a matching overload below that takes no
     * Context.
     */
    fun showIncentive(
        context: Context, adSpace: Int, materialIncentiveListener: IIncentiveMaterialListener?,
        materialClickListener: OnMaterialClickListener?,
        materialCloseListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?
    )
    fun showIncentive(
        context: Context, adSpace: Int, materialIncentiveListener: IIncentiveMaterialListener?,
        materialClickListener: OnMaterialClickListener?,
        materialCloseListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?,
        needNotifyClickMaterial: Boolean
    )
    fun showIncentive(
        context: Context, adSpace: Int,
        materialIncentiveListener: IIncentiveMaterialListener?,
        callback: OnIncentiveMaterialFetchCallback?
    )
    /**
     * Listener only, with no click or close listener and no fetch callback.
     */
    fun showIncentive(context: Context, adSpace: Int,materialIncentiveListener: IIncentiveMaterialListener?)
    fun showIncentive(context: Context,adSpace: Int)
    /**
     * From here the overloads repeat the Context forms above without a Context parameter.
     */
    fun showIncentive(
        adSpace: Int, materialIncentiveListener: IIncentiveMaterialListener?,
        materialClickListener: OnMaterialClickListener?,
        materialCloseListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?
    )
    fun showIncentive(
        adSpace: Int, materialIncentiveListener: IIncentiveMaterialListener?,
        materialClickListener: OnMaterialClickListener?,
        materialCloseListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?,
        needNotifyClickMaterial: Boolean
    )
    fun showIncentive(
        adSpace: Int,
        materialIncentiveListener: IIncentiveMaterialListener?,
        callback: OnIncentiveMaterialFetchCallback?
    )
    fun showIncentive(adSpace: Int,materialIncentiveListener: IIncentiveMaterialListener?)
    /**
     * The shortest form, which passes no listener or callback.
     */
    fun showIncentive(adSpace: Int)
    /**
     * Show popup material by AdSpace.
     *
     * @param adSpace the ad space ID.
     */
    fun showMaterialByPopup(
        adSpace: Int, materialClickListener: OnMaterialClickListener?,
        materialCloseListener: OnMaterialCloseListener,
        callback: OnPopupMaterialFetchCallback?
    )
    /**
     * Unlike the click listener, the close listener is non-null in both full popup forms, so a
     * caller must always supply one there.
     */
    fun showMaterialByPopup(
        adSpace: Int, materialClickListener: OnMaterialClickListener?,
        materialCloseListener: OnMaterialCloseListener,
        callback: OnPopupMaterialFetchCallback?,
        needNotifyClickMaterial: Boolean
    )
    /**
     * These shorter popup forms take no close listener at all.
     */
    fun showMaterialByPopup(adSpace: Int,  callback: OnPopupMaterialFetchCallback?)
    fun showMaterialByPopup(adSpace: Int)
    /**
     * Both this method and isShowable are Boolean queries keyed only by ad space.
     */
    fun hasCache(adSpace: Int):Boolean
    fun isShowable(adSpace: Int): Boolean
    /**
     * Returns null when no embedded material is available, rather than throwing.
     */
    fun fetchEmbeddedMaterial(adSpace: Int): IEmbeddedMaterial?
    fun startAutoCache(adSpace: Int)
    /**
     * Paired with startAutoCache, and both are keyed by ad space.
     */
    fun stopAutoCache(adSpace: Int)
    /**
     * Finish embedded material.
     */
    fun finish(adSpace: Int)
    /**
     * The name differs from finish, but both take only an ad space.
     */
    fun finishRequest(adSpace: Int)
    fun showEmbeddedUseTemplate(
        adSpace: Int, materialViewCompat: ArmadaViewCompat, template: ITemplate,
        materialClickListener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseTemplate(
        adSpace: Int,
        materialViewCompat: ArmadaViewCompat,
        template: ITemplate,
        callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseTemplate(
        adSpace: Int, materialViewCompat: ArmadaViewCompat, template: ITemplate,
        materialClickListener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?,
        needNotifyClickMaterial: Boolean
    )
    /**
     * This form and the next show an already fetched IEmbeddedMaterial rather than looking one up
     * by ad space.
     */
    fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial,
        materialViewCompat: ArmadaViewCompat,
        template: ITemplate,
        materialClickListener: OnMaterialClickListener?
    )
    fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial,
        materialViewCompat: ArmadaViewCompat,
        template: ITemplate
    )
    /**
     * The list itself is nullable, so callers must check it before iterating.
     */
    fun fetchEmbeddedMaterials(adSpace: Int): List<IEmbeddedMaterial>?
    fun fetchEmbeddedMaterialByNet(adSpace: Int, callback: OnEmbeddedMaterialFetchCallback)
    /**
     * The synchronous fetches return null when nothing is ready, while the ByNet forms report only
     * through a non-null callback.
     */
    fun fetchStripMaterial(adSpace: Int): IStripMaterial?
    fun fetchIncentiveMaterial(adSpace: Int): IIncentiveMaterial?
    fun fetchPopupMaterial(adSpace: Int): IPopupMaterial?
    fun fetchStripMaterialByNet(
        adSpace: Int,
        callback: OnStripMaterialFetchCallback
    )
    /**
     * The callback is required here, so a network fetch always has somewhere to report success or
     * failure.
     */
    fun fetchIncentiveMaterialByNet(
        adSpace: Int,
        callback: OnIncentiveMaterialFetchCallback
    )
    fun fetchPopupMaterialByNet(
        adSpace: Int,
        callback: OnPopupMaterialFetchCallback
    )
    /**
     * Show WKBase own component.
     */
    fun showEmbeddedUseWKBase(
        adSpace: Int,
        materialViewCompat: WKBaseMaterialViewCompat,
        customMaterialView: ICustomMaterialView,
        materialClickListener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?
    )
    /**
     * Omits the click listener from the form above.
     */
    fun showEmbeddedUseWKBase(
        adSpace: Int,
        materialViewCompat: WKBaseMaterialViewCompat,
        customMaterialView: ICustomMaterialView,
        callback: OnEmbeddedMaterialFetchCallback?
    )
    /**
     * Only this overload and the next one take a Float ratio.
     */
    fun showEmbeddedUseWKBase(
        adSpace: Int,
        materialViewCompat: WKBaseMaterialViewCompat,
        customMaterialView: ICustomMaterialView,
        ratio: Float,
        materialClickListener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?
    )
    /**
     * The fullest WKBase form, adding needNotifyClickMaterial to the ratio overload.
     */
    fun showEmbeddedUseWKBase(
        adSpace: Int,
        materialViewCompat: WKBaseMaterialViewCompat,
        customMaterialView: ICustomMaterialView,
        ratio: Float,
        materialClickListener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?,
        needNotifyClickMaterial: Boolean
    )
    /**
     * This form and the next show an already fetched embedded material by WKBase.
     */
    fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        materialViewCompat: WKBaseMaterialViewCompat,
        customMaterialView: ICustomMaterialView,
        materialClickListener: OnMaterialClickListener?
    )
    fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        materialViewCompat: WKBaseMaterialViewCompat,
        customMaterialView: ICustomMaterialView
    )
    fun showEmbeddedUseWKBase(
        adSpace: Int,
        materialViewCompat: WKBaseMaterialViewCompat,
        customMaterialView: ICustomMaterialView
    )
    /**
     * The shortest template form, with no listener or callback.
     */
    fun showEmbeddedUseTemplate(adSpace: Int,materialViewCompat: ArmadaViewCompat, template: ITemplate)
    /**
     * Has no members. It only gives the four fetch callbacks a common type, which MaterialConfig
     * stores and casts back through getFetchCallback.
     */
    interface IFetchCallBack {}

    /**
     * Fetch material callback.
     */
    interface OnStripMaterialFetchCallback : IFetchCallBack{
        /**
         * onFailed carries no reason, so a failure cannot be told apart from within the callback.
         */
        fun onSuccess(material: IStripMaterial)
        fun onFailed()
    }

    interface OnIncentiveMaterialFetchCallback : IFetchCallBack{
        fun onSuccess(material: IIncentiveMaterial)
        fun onFailed()
    }

    interface OnPopupMaterialFetchCallback : IFetchCallBack{
        fun onSuccess(material: IPopupMaterial)
        fun onFailed()
    }

    interface OnEmbeddedMaterialFetchCallback : IFetchCallBack{
        fun onSuccess(material: IEmbeddedMaterial)
        fun onFailed()
    }

    /**
     * Does not extend IFetchCallBack, so it cannot be stored as a MaterialConfig fetch callback.
     * Token failure has its own outcome, separate from the general error.
     */
    interface OnCheckCanLoadCallBack {
        fun OnSuccess()
        fun OnError()
        fun OnTokenFail()
    }
}
