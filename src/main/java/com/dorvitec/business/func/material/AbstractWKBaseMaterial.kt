/*
 * Runs the request-then-show cycle for one popup material whose ad space id comes from
 * material.davinciId. Each check path first asks wwkk.fluyt() whether loading is allowed. It then
 * either reuses a cached, unexpired popup or asks fluyt to load one, and reports the outcome
 * through requestCallback or showCallback. showMaterial fetches the popup and wires click and
 * close listeners that record events before forwarding them, then shows the popup once and drops
 * its reference. Popups that are neither embedded nor strip are kept until destroyShownMaterial.
 * material must be set before any check method runs.
 */
package com.dorvitec.business.func.material

import android.os.SystemClock
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.ObjectHelper
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

abstract class AbstractWKBaseMaterial : IWKBaseMaterial {
    companion object {

        var MATERIAL_TYPE = StringFog.decrypt("")
            private set

        init {
            MATERIAL_TYPE = StringFog.decrypt("")
        }

        /**
         * Null-safe helpers, so each path can report success or failure even when no callback was
         * registered.
         */
        internal fun callFailNoNull(callback: SimpleCallback?) {
            callback?.onFail()
        }

        internal fun callSuccessNoNull(callback: SimpleCallback?) {
            callback?.onSuccess()
        }
    }


    open var material: AccountConfig.MaterialBean? = null
    protected var mUsageMap: MutableMap<String, Any>? = null
    /**
     * Reads fall back to a fresh empty HashMap whenever mUsageMap is null, so a read never yields
     * null; only the setter stores a map in mUsageMap.
     */
    open var dpMap: MutableMap<String, Any>
        get() {
            return mUsageMap ?: HashMap()
        }
        set(map) {
            mUsageMap = map
        }
    /**
     * Elapsed-realtime stamp taken just before a load request; both load callbacks subtract it to
     * get the request duration.
     */
    private var mMaterialRequestTime: Long = 0

    /**
     * Popups already shown that still need a destroy() call; showMaterial adds to it and
     * destroyShownMaterial empties it.
     */
    private val shownMaterialList = mutableListOf<IPopupMaterial>()

    private var mMaterialCloseListener: OnMaterialCloseListener? = null
    private var mMaterialClickListener: OnMaterialClickListener? = null

    var showCallback: SimpleCallback? = null
    var requestCallback: SimpleCallback? = null

    /**
     * Holds at most one fetched popup waiting to be shown; showMaterial clears it after every
     * successful show.
     */
    private var mPopupMaterial: IPopupMaterial? = null

    /**
     * Counts as cached when the held popup exists and is not expired, otherwise fluyt is asked
     * about the ad space; with no held popup and a null material the result is false.
     */
    override fun isCacheMaterial(): Boolean {
        var isCached = mPopupMaterial?.isExpired() == false
        if (!isCached && material != null) {
            isCached = wwkk.fluyt().hasCache(material!!.davinciId)
        }
        return isCached
    }

    override fun checkAndRequestMaterial() {
        //判断各种情况决定是否请求广告数据
        ObjectHelper.requireNonNull(material, StringFog.decrypt(""))
        val adSpaceId = material!!.davinciId
        wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
        // canLoadAd returns a reason string; only the exact success constant lets the request
        // proceed, and any other value fails requestCallback.
        val needRequest = canLoadAd()
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == needRequest) {
            requestMaterial(adSpaceId)
        } else {
            callFailNoNull(requestCallback)
        }
    }

    override fun requestMaterial(adSpaceId: Int) {
        // A usable cache counts as success at once, so no duration is recorded and
        // mMaterialRequestTime keeps its previous value.
        if (isCacheMaterial()) {
            wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
            callSuccessNoNull(requestCallback)
            return
        }
        // Stamped before the call so both callbacks measure the full load, e.g. a start at 10000
        // ms and a callback at 10450 ms records 450.
        mMaterialRequestTime = SystemClock.elapsedRealtime()
        wwkk.fluyt()
            .requestMaterialBySourceName(adSpaceId, object : LoadMaterialCallBack {
                override fun onFailed() {
                    wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
                    //request failed, record
                    val dpMap = HashMap<String, Any>()
                    dpMap[StringFog.decrypt("")] =
                        SystemClock.elapsedRealtime() - mMaterialRequestTime
                    dpMap[StringFog.decrypt("")] = StringFog.decrypt("")
                    // toMutableMap hands the recorder a new map rather than the local one.
                    wwkk.dp().record(DPConst.MATERIAL_REQUEST_TIME, dpMap.toMutableMap())
                    callFailNoNull(requestCallback) //request failed recall
                }

                override fun onFinished() {
                    wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
                    //request success, record
                    val dpMap = HashMap<String, Any>()
                    dpMap[StringFog.decrypt("")] =
                        SystemClock.elapsedRealtime() - mMaterialRequestTime
                    dpMap[StringFog.decrypt("")] = StringFog.decrypt("")
                    wwkk.dp().record(DPConst.MATERIAL_REQUEST_TIME, dpMap.toMutableMap())
                    callSuccessNoNull(requestCallback)  //request finished recall
                }
            })
    }

    override fun checkAndShowMaterial() {
        //判断各种情况决定是否展示广告
        ObjectHelper.requireNonNull(material, StringFog.decrypt(""))
        val adSpaceId = material!!.davinciId
        wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
        // The feature page view is recorded before the load check, so it is counted even when
        // showing is refused.
        wwkk.dp().recordADFeaturePv(adSpaceId, dpMap)
        // The event id is the MD5 of the token, a constant string and the current wall-clock
        // millis; click, close and shown records for this attempt share it, while later attempts
        // get a new one.
        val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        val needShow = canLoadAd()
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == needShow) {
            wwkk.dp().recordADShouldShow(adSpaceId, dpMap, eventId)
            showMaterial(adSpaceId, eventId)
        } else {
            // The refusal string from canLoadAd becomes the recorded fail reason.
            recordShownFailed(needShow) //shown failed
            callFailNoNull(showCallback)
        }
    }

    private fun recordShownFailed(failReason: String) {
        // Writes go into the map returned by dpMap, so when mUsageMap is set these keys stay in it
        // and appear in later records that use dpMap.
        val dpMap = this.dpMap
        dpMap[StringFog.decrypt("")] = material!!.davinciId
        dpMap[StringFog.decrypt("")] = failReason
        wwkk.dp().record(DPConst.MATERIAL_SHOW_RESULT, dpMap)
    }

    /**
     * Unlike checkAndShowMaterial, a missing cache triggers a load whose finish goes straight to
     * showMaterial; a refused check or a failed load only fails showCallback, with no fail-reason
     * or timing record.
     */
    override fun checkAndShowMaterialAutoRequest() {
        //判断各种情况决定是否展示广告
        ObjectHelper.requireNonNull(material, StringFog.decrypt(""))
        val adSpaceId = material!!.davinciId
        wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
        wwkk.dp().recordADFeaturePv(adSpaceId, dpMap)
        val eventId = Utils.getStringMD5(wwkk.getToken() + StringFog.decrypt("") + System.currentTimeMillis())
        val canRequest = canLoadAd()
        if (FluytManager.CHECK_SHOW_STATUS_SUCCESS == canRequest) {
            wwkk.dp().recordADShouldShow(adSpaceId, dpMap, eventId)
            if (isCacheMaterial()) {
                showMaterial(adSpaceId, eventId)
            } else {
                wwkk.fluyt()
                    .requestMaterialBySourceName(adSpaceId, object : LoadMaterialCallBack {
                        override fun onFinished() {
                            wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
                            showMaterial(adSpaceId, eventId)
                        }

                        override fun onFailed() {
                            wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
                            callFailNoNull(showCallback)
                        }
                    })
            }
        } else {
            callFailNoNull(showCallback)
        }
    }

    override fun showMaterial(adSpaceId: Int, eventId: String?) {
        //展示广告
        wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
        // An expired popup is destroyed before a new one is fetched, so replacing the reference
        // does not skip its destroy().
        if (mPopupMaterial == null || mPopupMaterial?.isExpired() == true) {
            if (mPopupMaterial != null && mPopupMaterial?.isExpired() == true) {
                mPopupMaterial?.destroy()
                mPopupMaterial = null
            }
            wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
            mPopupMaterial = wwkk.fluyt().fetchPopupMaterial(adSpaceId)
        }
        val gMaterial = mPopupMaterial
        // fetchPopupMaterial may give null or an already expired popup; both cases record a fail
        // with different reasons, clear the held reference and fail showCallback.
        if (gMaterial == null || gMaterial.isExpired()) {
            wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
            //shown failed
            if (mPopupMaterial == null) recordShownFailed(StringFog.decrypt("")) else recordShownFailed(StringFog.decrypt(""))
            //destroy
            mPopupMaterial?.destroy()
            mPopupMaterial = null
            callFailNoNull(showCallback)
            return
        }
        //start show
        onStartShowMaterial(gMaterial)
        //set click listener
        gMaterial.setOnMaterialClickListener(object : OnMaterialClickListener {
            override fun onMaterialClick() {
                //record click count
                wwkk.dp().recordADClick(adSpaceId, dpMap, eventId)
                mMaterialClickListener?.onMaterialClick()
            }
        })
        //set close listener
        gMaterial.setOnMaterialCloseListener(object : OnMaterialCloseListener {
            override fun onMaterialClose() {
                //record close count
                wwkk.dp().recordADClose(adSpaceId, dpMap, eventId)
                mMaterialCloseListener?.onMaterialClose()
            }
        })
        //show material
        gMaterial.showAsPopup()
        //record show count
        wwkk.dp().recordADShown(adSpaceId, dpMap, eventId)
        // Success is reported after the popup is shown and recorded, but before onShowMaterial
        // runs.
        callSuccessNoNull(showCallback)
        //after shown
        onShowMaterial(gMaterial)
        //keep shown popup materials for destroyShownMaterial(); embedded & strip ones are skipped
        if (gMaterial !is IEmbeddedMaterial && gMaterial !is IStripMaterial) {
            shownMaterialList.add(gMaterial)
        }
        //just show 1 time
        mPopupMaterial = null
        wwkk.log(TAG(), StringFog.decrypt("") + adSpaceId + StringFog.decrypt(""))
    }

    override fun canLoadAd(): String {
        return wwkk.fluyt().checkCanLoadWithReason()
    }

    /**
     * Called with the popup just before listeners are attached and it is shown; the body is empty
     * here.
     */
    protected fun onStartShowMaterial(material: IPopupMaterial) {

    }

    /**
     * Subclasses can override this to act after the popup is shown and showCallback has succeeded.
     */
    protected open fun onShowMaterial(material: IPopupMaterial) {

    }

    /**
     * Returns the live backing list rather than a copy, so its contents change as materials are
     * shown or destroyed.
     */
    fun getShownMaterialList(): List<IPopupMaterial> = shownMaterialList


    var clickListener: OnMaterialClickListener?
        get() = mMaterialClickListener
        set(clickListener) {
            this.mMaterialClickListener = clickListener
        }

    var closeListener: OnMaterialCloseListener?
        get() = mMaterialCloseListener
        set(closeListener) {
            this.mMaterialCloseListener = closeListener
        }


    fun destroyShownMaterial() {
        // The list is copied and cleared first, so the loop works on a snapshot and the list is
        // already empty; an exception from one popup is printed and the remaining popups are still
        // destroyed.
        val copyList = mutableListOf<IPopupMaterial>();
        copyList.addAll(shownMaterialList);
        shownMaterialList.clear();
        for (material in copyList) {
            if (material != null) {
                try {
                    material.destroy()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Destroys a popup that was fetched but not yet shown; if destroy() throws, the reference is
     * left set.
     */
    fun destroyCacheMaterial() {
        if (mPopupMaterial != null) {
            try {
                mPopupMaterial?.destroy()
                mPopupMaterial = null;
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
    }

    abstract class SimpleCallback {
        abstract fun onSuccess()
        abstract fun onFail()
    }

    /**
     * The log tag is the runtime subclass's simple name, so each concrete material logs under its
     * own name.
     */
    fun TAG(): String {
        return this.javaClass.simpleName
    }
}
