/*
 * Manages in-app materials of four kinds (embedded, popup, strip and incentive) through the Fluyt
 * armada manager, and holds state for one process-wide instance. Construction reads the configured
 * material beans from the account config into a table keyed by davinciId, and init() creates one
 * armada source per usable bean. Each show call and each cache-miss fetch-by-net call stores a
 * MaterialConfig in mMaterialConfigMap under the material id. That config holds the listener
 * proxies, the fetch callback and the target view or context. The call then uses a cached material
 * or requests one, and the load callback reads these back by id. finish() removes the entry, so
 * any load that completes after it sees no config and delivers nothing or fails.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup
import com.android.fluyt.sdk.Fluyt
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
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.policy.components.info.PrivacyPolicyHelper
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.config.MaterialType
import com.dorvitec.business.func.fluyt.FluytManager.*
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Only registerInstance can build this class, because the constructor is private; it stores the
 * result in wwkk.Ext.fluytManager.
 */
class FluytManagerImpl private constructor(): FluytManager {
    /**
     * Both getters call into Fluyt on every access and cache nothing here, so they follow whatever
     * Fluyt returns at that moment.
     */
    override val armada: IArmada
        get() = Fluyt.getArmada()
    override val armadaManager: IArmadaManager
        get() = Fluyt.getArmadaManager()


    /**
     * Holds one live config per material id. A second show or fetch for the same id replaces the
     * first entry, and the load callbacks look the entry up by id when they run, so they see the
     * newer listeners and callback.
     */
    private val mMaterialConfigMap: ConcurrentHashMap<Int, MaterialConfig> = ConcurrentHashMap()
    /**
     * Maps davinciId to its bean. It is filled once in the init block and is not changed
     * afterwards.
     */
    private lateinit var mAdsDic: HashMap<Int, AccountConfig.MaterialBean>
    /**
     * Holds the values of mAdsDic, so each davinciId appears here at most once.
     */
    private lateinit var mAdPositionList: MutableList<AccountConfig.MaterialBean>

    override var userSwitches: WKBaseUserSwitches = WKBaseUserSwitches()

    /**
     * Collects candidate beans in this order: enterskip, exit, enter, resume, then all of others.
     * Each read has its own try, so an exception from one slot does not stop the slots after it.
     */
    init {
        val tempPos = ArrayList<AccountConfig.MaterialBean>()
        try {
            wwkk.account().material?.enterskip?.let {
                tempPos.add(it)
            }
        }catch (e: Exception) { e.printStackTrace() }

        try {
            wwkk.account().material?.exit?.let {
                tempPos.add(it)
            }
        }catch (e: Exception) { e.printStackTrace() }

        try {
            wwkk.account().material?.enter?.let {
                tempPos.add(it)
            }
        }catch (e: Exception) { e.printStackTrace() }


        try {
            wwkk.account().material?.resume?.let {
                tempPos.add(it)
            }
        }catch (e: Exception) { e.printStackTrace() }

        try {
            wwkk.account().material?.others?.let {
                tempPos.addAll(it)
            }
        }catch (e: Exception) { e.printStackTrace() }


        // Beans with davinciId 0 are dropped. When two beans share an id, the later one wins: if
        // enter and an entry in others both carry id 5, the bean from others is kept. The list
        // then takes HashMap iteration order, not config order.
        mAdsDic = hashMapOf()
        mAdPositionList = mutableListOf()
        try {
            tempPos.forEach {
                if (it.davinciId != 0){
                    mAdsDic[it.davinciId] = it
                }
            }
            mAdPositionList.addAll(mAdsDic.values)
        }catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Order matters here. The SDK is initialized first, then the personalized flag is set from the
     * privacy helper's advertisement setting, and only then are the sources created.
     */
    override fun init() {
        Fluyt.initialize(wwkk.app(), WKBaseFluytAssist())
        Fluyt.allowPersonalizedMaterial(
            PrivacyPolicyHelper.getInst(wwkk.app())
                .isSubscribeAdvertisementEnabled
        )
        initMaterialSources()
    }

    override fun updateIcon() {
    }

    override fun fluytShown(): Boolean {
        return Fluyt.fluytShown()
    }

    /**
     * Logs the slot count and then creates one source per bean in mAdPositionList.
     */
    private fun initMaterialSources() {
        wwkk.loge(StringFog.decrypt("") + mAdPositionList.size)
        for (bean in mAdPositionList){
            initMaterialCreateSource(bean)
        }
    }
    /**
     * Beans that fail AccountConfig.isMaterialCanUse create no source. Otherwise the bean's type
     * string is matched against MaterialType enum names to choose which kind of source to create.
     */
    private fun initMaterialCreateSource(bean: AccountConfig.MaterialBean){
        if (!AccountConfig.isMaterialCanUse(bean)){
            wwkk.loge(StringFog.decrypt(""))
            return
        }
        if (bean.type == MaterialType.embedded.name){
            bean.loadCount?.let {
                try {
                    it.toInt()
                }catch (e: NumberFormatException){
                    e.printStackTrace()
                }
            }
            // A bannerSize equal to the decoded constant selects StrS.Banner, and any other
            // non-null value selects StrS.Rectangle. A null bannerSize uses the overload without a
            // size. Both embedded paths pass 1 as the second argument.
            if (bean.bannerSize != null){
                val s = if (bean.bannerSize == StringFog.decrypt("")) StrS.Banner else StrS.Rectangle
                Fluyt.getArmadaManager().createEmbeddedSource(bean.davinciId,1,s)
            }else{
                Fluyt.getArmadaManager().createEmbeddedSource(bean.davinciId,1)
            }
        }else if (bean.type == MaterialType.popup.name){
            Fluyt.getArmadaManager().createPopupSource(bean.davinciId)
        }else if (bean.type == MaterialType.strip.name){
            Fluyt.getArmadaManager().createStripSource(bean.davinciId)
        }else if (bean.type == MaterialType.incentive.name){
            Fluyt.getArmadaManager().createIncentiveSource(bean.davinciId)
        }else{
            wwkk.loge(StringFog.decrypt("") + bean.type + StringFog.decrypt(""))
        }
    }

    /**
     * Keys in mAdsDic are non-null Ints, so a null id, or an id that was dropped or never
     * configured, returns null.
     */
    override fun findMaterialById(integer: Int?): AccountConfig.MaterialBean? {
        return mAdsDic[integer]
    }
    override fun findMaterialConfigById(integer: Int): MaterialConfig?{
        return mMaterialConfigMap[integer]
    }

    override fun destroy(material: IMaterial) {
        material.destroy()
    }

    override fun requestMaterialBySourceName(materialId: Int) {
        requestMaterialBySourceName(materialId, null)
    }
    /**
     * Checks that the manager is non-null before requesting. Any exception is only printed, so
     * this method itself gives back no signal on that path.
     */
    override fun requestMaterialBySourceName(materialId: Int,back: LoadMaterialCallBack?) {
        try {
            wwkk.logs(StringFog.decrypt("") + materialId)

            if (Fluyt.getArmadaManager() != null) {
                Fluyt.getArmadaManager().requestMaterial(materialId, back)
            }else{
                wwkk.loge(StringFog.decrypt(""))
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only tells the manager to stop; the MaterialConfig for this id stays in the map.
     */
    override fun finishRequest(materialId: Int) {
        wwkk.logw(StringFog.decrypt("") + materialId)
        Fluyt.getArmadaManager().finishRequest(materialId)
    }

    /**
     * Does what finishRequest does, and also drops and clears the stored config. After this, a
     * pending load callback for this id finds no config, so getFetchCallBack returns null and no
     * result is delivered.
     */
    override fun finish(materialId: Int) {
        wwkk.logw(StringFog.decrypt("") + materialId)
        Fluyt.getArmadaManager().finishRequest(materialId)
        val config = mMaterialConfigMap[materialId]
        mMaterialConfigMap.remove(materialId)
        config?.clear()
    }

    override fun fetchEmbeddedMaterials(materialId: Int): List<IEmbeddedMaterial>? {
        return Fluyt.getArmadaManager().fetchEmbeddedMaterial(materialId)
    }

    /**
     * Returns the first material of the list, or null when the manager returns null or an empty
     * list.
     */
    override fun fetchEmbeddedMaterial(materialId: Int): IEmbeddedMaterial? {
        val materials = Fluyt.getArmadaManager().fetchEmbeddedMaterial(materialId)
        return if (materials == null || (materials!=null&&materials.size<=0)){
            null
        }else{
            materials[0]
        }
    }

    /**
     * A cached material goes to callback at once, on the caller's thread, and stores no config. On
     * a miss the callback is parked in mMaterialConfigMap and read back when loading finishes, so
     * a later call for the same id takes over delivery.
     */
    override fun fetchEmbeddedMaterialByNet(
        materialId: Int, callback: OnEmbeddedMaterialFetchCallback
    ) {
        val material = fetchEmbeddedMaterial(materialId)
        if (material!=null){
            callback.onSuccess(material)
        }else{
            generateMaterialConfig(materialId, null, null, callback)
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    // The callback is re-read from the map rather than captured, so it can be null
                    // after finish() or point to a newer caller.
                    val callback: OnEmbeddedMaterialFetchCallback? = getFetchCallBack(materialId)
                    val inputMaterial = fetchEmbeddedMaterial(materialId)
                    if (inputMaterial != null) {
                        callback?.onSuccess(inputMaterial)
                    }else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback: OnEmbeddedMaterialFetchCallback? = getFetchCallBack(materialId)
                    callback?.onFailed()
                }

            })
        }
    }

    /**
     * Same cache-then-request pattern as the embedded variant, returning a single popup material.
     */
    override fun fetchPopupMaterial(materialId: Int): IPopupMaterial? {
        return Fluyt.getArmadaManager().fetchPopupMaterial(materialId)
    }

    /**
     * Mirrors fetchEmbeddedMaterialByNet: a synchronous hit on the cache, and on a miss the
     * callback is parked in the map and resolved in onFinished.
     */
    override fun fetchPopupMaterialByNet(
        materialId: Int, callback: OnPopupMaterialFetchCallback
    ) {
        val material = fetchPopupMaterial(materialId)
        if (material!=null){
            callback.onSuccess(material)
        }else{
            generateMaterialConfig(materialId, null, null, callback)
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback: OnPopupMaterialFetchCallback? = getFetchCallBack(materialId)
                    val inputMaterial = fetchPopupMaterial(materialId)
                    if (inputMaterial != null) {
                        callback?.onSuccess(inputMaterial)
                    }else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback: OnPopupMaterialFetchCallback? = getFetchCallBack(materialId)
                    callback?.onFailed()
                }

            })
        }
    }

    /**
     * Same cache-then-request pattern, for strip materials.
     */
    override fun fetchStripMaterial(materialId: Int): IStripMaterial? {
        return Fluyt.getArmadaManager().fetchStripMaterial(materialId)
    }

    /**
     * Mirrors the other fetch-by-net methods, for strip materials.
     */
    override fun fetchStripMaterialByNet(
        materialId: Int, callback: OnStripMaterialFetchCallback
    ) {
        val material = fetchStripMaterial(materialId)
        if (material!=null){
            callback.onSuccess(material)
        }else{
            generateMaterialConfig(materialId, null, null, callback)
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback: OnStripMaterialFetchCallback? = getFetchCallBack(materialId)
                    val inputMaterial = fetchStripMaterial(materialId)
                    if (inputMaterial != null) {
                        callback?.onSuccess(inputMaterial)
                    }else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback: OnStripMaterialFetchCallback? = getFetchCallBack(materialId)
                    callback?.onFailed()
                }

            })
        }
    }

    /**
     * Same cache-then-request pattern, for incentive materials.
     */
    override fun fetchIncentiveMaterial(materialId: Int): IIncentiveMaterial? {
        return Fluyt.getArmadaManager().fetchIncentiveMaterial(materialId)
    }

    /**
     * Mirrors the other fetch-by-net methods, for incentive materials.
     */
    override fun fetchIncentiveMaterialByNet(
        materialId: Int, callback: OnIncentiveMaterialFetchCallback
    ) {
        val material = fetchIncentiveMaterial(materialId)
        if (material!=null){
            callback.onSuccess(material)
        }else{
            generateMaterialConfig(materialId, null, null, callback)
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    val callback: OnIncentiveMaterialFetchCallback? = getFetchCallBack(materialId)
                    val inputMaterial = fetchIncentiveMaterial(materialId)
                    if (inputMaterial != null) {
                        callback?.onSuccess(inputMaterial)
                    }else {
                        callback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val callback: OnIncentiveMaterialFetchCallback? = getFetchCallBack(materialId)
                    callback?.onFailed()
                }

            })
        }
    }


    override fun showMaterialByPopup(materialId: Int) {
        showMaterialByPopup(materialId,null)
    }

    /**
     * Supplies a default PopupCloseListener and no click listener. The chain ends in the
     * five-argument form with useRecord set to true.
     */
    override fun showMaterialByPopup(materialId: Int, callback: OnPopupMaterialFetchCallback?) {
        showMaterialByPopup(materialId,null,PopupCloseListener(),callback)
    }

    override fun showMaterialByPopup(
        materialId: Int,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener,
        callback: OnPopupMaterialFetchCallback?
    ) {
        showMaterialByPopup(materialId, clickListener, closeListener, callback,true)
    }

    override fun showMaterialByPopup(
        materialId: Int, clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener, callback: OnPopupMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        // The eventId joins the should-show and shown records of one attempt. It is an MD5 of the
        // token, a decoded separator and the current millisecond, so two calls in the same
        // millisecond with the same token get the same id. With no click listener given,
        // PopupActualClickListener is used with this id.
        val eventId = Utils.getStringMD5(wwkk.token + StringFog.decrypt("") + System.currentTimeMillis())
        //生成配置
        generateMaterialConfig(materialId, clickListener?:PopupActualClickListener(materialId,eventId), closeListener, callback)


        // The should-show record is written before any material is found, so it is written even
        // when loading later fails.
        if (useRecord){
            //记录广告准备触发
            wwkk.dp().recordADShouldShow(materialId,eventId)
        }

        //对可能的返回值做处理
        val inputMaterial = fetchPopupMaterial(materialId)
        // Cached path: it attaches the proxies stored a moment ago, shows the popup, writes the
        // shown record, and only then reports success.
        if (inputMaterial != null) {
            val mClickListener = getMaterialClickListenerProxy(materialId)
            val mCloseListener = getMaterialCloseListenerProxy(materialId)
            if (mClickListener!=null){
                inputMaterial.setOnMaterialClickListener(mClickListener)
            }
            if (mCloseListener!=null){
                inputMaterial.setOnMaterialCloseListener(mCloseListener)
            }
            inputMaterial.showAsPopup()

            if (useRecord){
                wwkk.dp().recordADShown(materialId,eventId)
            }
            callback?.onSuccess(inputMaterial)
        }else{
            // Miss path: showing is deferred to onFinished. That callback takes the listener
            // proxies and the fetch callback from the map, so an intervening finish() or new show
            // for this id changes what it uses.
            wwkk.log(StringFog.decrypt("") + materialId + StringFog.decrypt(""))
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    val inputCallback: OnPopupMaterialFetchCallback? = getFetchCallBack(materialId)
                    val material = fetchPopupMaterial(materialId)
                    if (material != null) {
                        val mClickListener = getMaterialClickListenerProxy(materialId)
                        val mCloseListener = getMaterialCloseListenerProxy(materialId)
                        if (mClickListener!=null){
                            material.setOnMaterialClickListener(mClickListener)
                        }
                        if (mCloseListener!=null){
                            material.setOnMaterialCloseListener(mCloseListener)
                        }
                        material.showAsPopup()

                        if (useRecord){
                            wwkk.dp().recordADShown(materialId,eventId)
                        }
                        inputCallback?.onSuccess(material)
                    }else {
                        inputCallback?.onFailed()
                    }
                }

                // A failed load only reaches the callback still stored for this id.
                override fun onFailed() {
                    val inputCallback: OnPopupMaterialFetchCallback? = getFetchCallBack(materialId)
                    inputCallback?.onFailed()
                }

            })
        }
    }


    override fun showEmbeddedUseTemplate(materialId: Int,compat: ArmadaViewCompat, template: ITemplate) {
        showEmbeddedUseTemplate(materialId,compat, template,null)
    }

    /**
     * Passes no click listener. The chain continues to the six-argument form with useRecord true.
     */
    override fun showEmbeddedUseTemplate(
        materialId: Int,compat: ArmadaViewCompat,
        template: ITemplate, callback: OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseTemplate(materialId, compat, template, null,callback)
    }

    override fun showEmbeddedUseTemplate(
        materialId: Int,
        compat: ArmadaViewCompat,
        template: ITemplate,
        listener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseTemplate(materialId,compat,template,listener,callback,true)
    }

    override fun showEmbeddedUseTemplate(
        materialId: Int, compat: ArmadaViewCompat,
        template: ITemplate, listener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?, useRecord: Boolean
    ) {

        // Same eventId scheme as the popup. The fallback click listener is
        // EmbeddedActualClickListener, and no close listener is stored.
        val eventId = Utils.getStringMD5(wwkk.token + StringFog.decrypt("") + System.currentTimeMillis())
        //生成配置
        val config = generateMaterialConfig(
            materialId, listener?:
            EmbeddedActualClickListener(materialId,eventId),null,
            callback
        )
        // The compat is held weakly, so a view that has been collected is not kept alive by a
        // pending load.
        config.materialViewCompat = WeakReference(compat)


        if (useRecord){
            //记录广告准备触发
            wwkk.dp().recordADShouldShow(materialId,eventId)
        }

        //对可能的返回值做处理
        val inputMaterial = fetchEmbeddedMaterial(materialId)
        // Cached path: the material is bound into compat with the template name, then callback
        // succeeds, then the shown record is written.
        if (inputMaterial != null) {
            val mClickListener = getMaterialClickListenerProxy(materialId)
            if (mClickListener!=null){
                inputMaterial.setOnMaterialClickListener(mClickListener)
            }

            compat.setMaterial(inputMaterial, template.templateName(),armada)
            callback?.onSuccess(inputMaterial)

            if (useRecord){
                wwkk.dp().recordADShown(materialId,eventId)
            }
        }else{
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    val inputCallback: OnEmbeddedMaterialFetchCallback? = getFetchCallBack(materialId)
                    // This returns null either after finish() removed the config or after the
                    // weakly held compat was collected. In both cases the load ends in onFailed
                    // and nothing is shown.
                    val matViewCompat = getMaterialViewCompat(materialId)
                    if (matViewCompat == null){//已被废弃
                        inputCallback?.onFailed()
                        return
                    }
                    val material = fetchEmbeddedMaterial(materialId)
                    if (material != null) {
                        val mClickListener = getMaterialClickListenerProxy(materialId)
                        if (mClickListener!=null){
                            material.setOnMaterialClickListener(mClickListener)
                        }

                        // Binds into the compat read back from the config, not into the compat
                        // captured from the call.
                        matViewCompat.setMaterial(material, template.templateName(),armada)
                        inputCallback?.onSuccess(material)

                        if (useRecord){
                            wwkk.dp().recordADShown(materialId,eventId)
                        }
                    }else{
                        inputCallback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val inputCallback: OnEmbeddedMaterialFetchCallback? = getFetchCallBack(materialId)
                    inputCallback?.onFailed()
                }

            })
        }
    }


    override fun showEmbeddedUseTemplate(material: IEmbeddedMaterial, compat: ArmadaViewCompat, template: ITemplate) {
        showEmbeddedUseTemplate(material,compat, template,null)
    }

    /**
     * Binds a material the caller already holds. No config is stored and nothing is recorded, and
     * a null listener leaves any existing click listener in place.
     */
    override fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial,
        compat: ArmadaViewCompat,
        template: ITemplate,
        listener: OnMaterialClickListener?
    ) {
        listener?.let {
            material.setOnMaterialClickListener(it)
        }
        compat.setMaterial(material, template.templateName(),armada)
    }




    override fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        compat: WKBaseMaterialViewCompat, view: ICustomMaterialView
    ) {
        showEmbeddedUseWKBase(material,compat, view, null)
    }

    /**
     * Same as the template variant but registers a custom view. Again no config and no records.
     */
    override fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        listener: OnMaterialClickListener?
    ) {
        listener?.let {
            material.setOnMaterialClickListener(it)
        }
        compat.registerCustomMaterialView(view, material)
    }

    override fun showEmbeddedUseWKBase(
        materialId: Int, compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView
    ) {
        showEmbeddedUseWKBase(materialId,compat,view,null)
    }

    override fun showEmbeddedUseWKBase(
        materialId: Int, compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView, callback: OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseWKBase(materialId, compat, view, null,callback)
    }

    /**
     * Supplies offset 0f, and the next overload adds useRecord true.
     */
    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        listener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseWKBase(materialId, compat, view, 0f, listener, callback)
    }

    override fun showEmbeddedUseWKBase(
        materialId: Int,
        compat: WKBaseMaterialViewCompat,
        view: ICustomMaterialView,
        offset: Float,
        listener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?
    ) {
        showEmbeddedUseWKBase(materialId,compat,view,offset,listener,callback,true)
    }

    override fun showEmbeddedUseWKBase(materialId: Int,
                                      compat: WKBaseMaterialViewCompat,
                                      view: ICustomMaterialView,
                                      offset: Float,
                                      listener: OnMaterialClickListener?,
                                      callback: OnEmbeddedMaterialFetchCallback?,
                                      useRecord: Boolean
    ) {
        // Same eventId scheme. The fallback click listener is EmbeddedWKBaseActualClickListener.
        // The compat and view are stored on the config by plain reference.
        val eventId = Utils.getStringMD5(wwkk.token + StringFog.decrypt("") + System.currentTimeMillis())
        //生成配置
        val config = generateMaterialConfig(
            materialId, listener?:EmbeddedWKBaseActualClickListener(materialId,eventId),
            null, callback
        )
        config.wkBaseMaterialViewCompat = compat
        config.customMaterialView = view


        if (useRecord){
            //记录广告准备触发
            wwkk.dp().recordADShouldShow(materialId,eventId)
        }

        // Cached path: any exception while attaching the listener, registering the view, recording
        // or calling onSuccess is caught and turned into onFailed.
        val material = fetchEmbeddedMaterial(materialId)
        if (material!=null){
            //对可能的返回值做处理
            try {
                val clickListener = getMaterialClickListenerProxy(materialId)

                clickListener?.let {
                    material.setOnMaterialClickListener(it)
                }

                compat.registerCustomMaterialView(view,material)
                if (useRecord){
                    wwkk.dp().recordADShown(materialId,eventId)
                }
                callback?.onSuccess(material)
            }catch (e: Exception){
                callback?.onFailed()
                e.printStackTrace()
            }
        }else{
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    val inputCallback: OnEmbeddedMaterialFetchCallback? = getFetchCallBack(materialId)
                    // The compat comes from the map's current entry, so after finish() it is null
                    // and the load reports failure. The view registered below also comes from that
                    // current entry.
                    val mConfig = mMaterialConfigMap[materialId]
                    val mCompat = mConfig?.wkBaseMaterialViewCompat
                    if (mCompat == null || config.customMaterialView == null){//已被废弃
                        inputCallback?.onFailed()
                        return
                    }
                    val material = fetchEmbeddedMaterial(materialId)
                    if (material != null) {
                        val clickListener = getMaterialClickListenerProxy(materialId)
                        clickListener?.let {
                            material.setOnMaterialClickListener(it)
                        }

                        mCompat.registerCustomMaterialView(mConfig.customMaterialView, material)
                        if (useRecord){
                            wwkk.dp().recordADShown(materialId,eventId)
                        }
                        inputCallback?.onSuccess(material)
                    }else{
                        inputCallback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val inputCallback: OnEmbeddedMaterialFetchCallback? = getFetchCallBack(materialId)
                    inputCallback?.onFailed()
                }

            })
        }
    }



    override fun showStrip(materialId: Int, group: ViewGroup) {
        showStrip(materialId,group,null)
    }

    /**
     * Passes no click listener, and the chain adds useRecord true.
     */
    override fun showStrip(
        materialId: Int, group: ViewGroup,
        callback: OnStripMaterialFetchCallback?
    ) {
        showStrip(materialId,group, null,callback)
    }

    override fun showStrip(
        materialId: Int, group: ViewGroup,
        listener: OnMaterialClickListener?,
        callback: OnStripMaterialFetchCallback?
    ) {
        showStrip(materialId, group,listener,callback,true)
    }

    override fun showStrip(
        materialId: Int, group: ViewGroup,
        listener: OnMaterialClickListener?,
        callback: OnStripMaterialFetchCallback?,
        useRecord: Boolean
    ) {
        // Same eventId scheme, with StripActualClickListener as the fallback. The parent group is
        // stored weakly.
        val eventId = Utils.getStringMD5(wwkk.token + StringFog.decrypt("") + System.currentTimeMillis())
        //生成配置
        val config = generateMaterialConfig(
            materialId, listener?:
            StripActualClickListener(materialId,eventId),
            null, callback
        )
        config.parentView = WeakReference(group)

        if (useRecord){
            //记录广告准备触发
            wwkk.dp().recordADShouldShow(materialId,eventId)
        }

        // Cached path: the shown record is written before the strip is added, unlike the popup and
        // embedded paths.
        val material = fetchStripMaterial(materialId)
        if (material != null) {
            if (useRecord){
                wwkk.dp().recordADShown(materialId,eventId)
            }

            val clickListener = getMaterialClickListenerProxy(materialId)
            clickListener?.let {
                material.setOnMaterialClickListener(it)
            }
            material.addStrip(group)
            callback?.onSuccess(material)
        }else {
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    val inputCallback: OnStripMaterialFetchCallback? = getFetchCallBack(materialId)
                    val inputMaterial = fetchStripMaterial(materialId)
                    // The check tests that a config exists, not that the group is alive. If the
                    // group has been collected, get() is null, so no strip is added, while the
                    // shown record and onSuccess still run.
                    val mConfig = mMaterialConfigMap[materialId]
                    if (mConfig?.parentView == null){//已被废弃
                        inputCallback?.onFailed()
                        return
                    }
                    if (inputMaterial != null) {
                        if (useRecord){
                            wwkk.dp().recordADShown(materialId,eventId)
                        }

                        val clickListener = getMaterialClickListenerProxy(materialId)
                        clickListener?.let {
                            inputMaterial.setOnMaterialClickListener(it)
                        }
                        mConfig.parentView?.get()?.let {
                            inputMaterial.addStrip(it)
                        }
                        inputCallback?.onSuccess(inputMaterial)
                    }else {
                        inputCallback?.onFailed()
                    }
                }

                override fun onFailed() {
                    val inputCallback: OnStripMaterialFetchCallback? = getFetchCallBack(materialId)
                    inputCallback?.onFailed()
                }

            })
        }
    }


    /**
     * Entry point with an explicit context and no click listener. A default IncentiveCloseListener
     * is supplied here; the overloads below with fewer arguments also end here.
     */
    override fun showIncentive(
        context: Context,
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        callback: OnIncentiveMaterialFetchCallback?
    ) {
        showIncentive(context, materialId, incentiveListener, null, IncentiveCloseListener(), callback)
    }

    override fun showIncentive(
        context: Context,
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?
    ) {
        showIncentive(context, materialId, incentiveListener, null)
    }

    override fun showIncentive(context: Context, materialId: Int) {
        showIncentive(context,materialId,null)
    }


    /**
     * Overloads without a context use the application context and then join the explicit-context
     * chain.
     */
    override fun showIncentive(
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        callback: OnIncentiveMaterialFetchCallback?
    ) {
        val context = wwkk.app().applicationContext

        showIncentive(context,materialId, incentiveListener, callback)
    }

    override fun showIncentive(
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?
    ) {
        val context = wwkk.app().applicationContext

        showIncentive(context,materialId, incentiveListener)
    }

    override fun showIncentive(materialId: Int) {
        val context = wwkk.app().applicationContext

        showIncentive(context,materialId)
    }

    /**
     * Unlike the shorter overloads, this passes the caller's closeListener as given, which may be
     * null.
     */
    override fun showIncentive(
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?
    ) {
        val context = wwkk.app().applicationContext

        showIncentive(
            context, materialId, incentiveListener, clickListener, closeListener,
            callback
        )
    }

    override fun showIncentive(
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?, useRecord: Boolean
    ) {
        val context = wwkk.app().applicationContext

        showIncentive(
            context, materialId, incentiveListener, clickListener, closeListener,
            callback, useRecord
        )
    }


    /**
     * Adds useRecord true and reaches the full implementation.
     */
    override fun showIncentive(
        context: Context, materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?
    ) {
        showIncentive(context, materialId, incentiveListener, clickListener, closeListener,
            callback,true)
    }

    override fun showIncentive(
        context: Context,
        materialId: Int,
        incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?,
        useRecord: Boolean
    ) {

        // Same eventId scheme, with IncentiveActualClickListener as the fallback. The context is
        // stored on the config by plain reference. The incentive listener is wrapped in a proxy
        // even when it is null.
        val eventId = Utils.getStringMD5(wwkk.token + StringFog.decrypt("") + System.currentTimeMillis())
        val config = generateMaterialConfig(
            materialId, clickListener?:
            IncentiveActualClickListener(materialId,eventId),
            closeListener, callback
        )
        config.context = context
        config.materialIncentiveListener = OnMaterialIncentiveListenerProxy(incentiveListener)

        if (useRecord){
            //记录广告准备触发
            wwkk.dp().recordADShouldShow(materialId,eventId)
        }

        // Cached path: it attaches click, close and incentive proxies, shows with the given
        // context, records, then reports success.
        val inputMaterial = fetchIncentiveMaterial(materialId)
        if (inputMaterial!=null){
            getMaterialClickListenerProxy(materialId)?.let {
                inputMaterial.setOnMaterialClickListener(it)
            }
            getMaterialCloseListenerProxy(materialId)?.let {
                inputMaterial.setOnMaterialCloseListener(it)
            }
            getMaterialIncentiveListenerProxy(materialId)?.let {
                inputMaterial.setIncentiveMaterialListener(
                    it
                )
            }
            inputMaterial.show(context)

            if (useRecord){
                wwkk.dp().recordADShown(materialId,eventId)
            }

            callback?.onSuccess(inputMaterial)
        }else{
            requestMaterialBySourceName(materialId, object : LoadMaterialCallBack {
                override fun onFinished() {
                    wwkk.loge(StringFog.decrypt(""))
                    val inputCallback: OnIncentiveMaterialFetchCallback? = getFetchCallBack(materialId)
                    // A null context here means the config is gone, for example after finish(), so
                    // the load fails. Otherwise the stored context is used to show.
                    val mConfig = mMaterialConfigMap[materialId]
                    if (mConfig?.context == null){//已被废弃
                        inputCallback?.onFailed()
                        return
                    }
                    val mContext = mConfig.context
                    val inputMaterial = fetchIncentiveMaterial(materialId)
                    if (inputMaterial!=null && mContext != null){
                        val clickListener = getMaterialClickListenerProxy(materialId)
                        val closeListener = getMaterialCloseListenerProxy(materialId)
                        val incentiveListener = getMaterialIncentiveListenerProxy(materialId)

                        clickListener?.let {
                            inputMaterial.setOnMaterialClickListener(it)
                        }
                        closeListener?.let {
                            inputMaterial.setOnMaterialCloseListener(it)
                        }
                        incentiveListener?.let {
                            inputMaterial.setIncentiveMaterialListener(it)
                        }
                        inputMaterial.show(mContext)

                        if (useRecord){
                            wwkk.dp().recordADShown(materialId,eventId)
                        }

                        inputCallback?.onSuccess(inputMaterial)
                    }else {
                        inputCallback?.onFailed()
                    }
                }

                override fun onFailed() {
                    wwkk.loge(StringFog.decrypt(""))
                    val inputCallback: OnIncentiveMaterialFetchCallback? = getFetchCallBack(materialId)
                    inputCallback?.onFailed()
                }

            })
        }
    }

    /**
     * If the network check throws, widget initialization is started with an error callback and
     * nothing else happens. If init status is null or NONE, initialization is started with the
     * status callback and the network and token are not checked here. Otherwise, no network or a
     * failed token check both lead to OnTokenFail.
     */
    override fun checkCanLoad(back: OnCheckCanLoadCallBack) {
        val netWorkIsEnable: Boolean = try {
            Utils.isNetworkAvailable(wwkk.app().applicationContext)
        } catch (e: Exception) {
            wwkk.Ext.initWKBaseWidgets(CheckCanLoadInitErrorCallBack(back))
            e.printStackTrace()
            return
        }
        if (wwkk.initStatus() == null || wwkk.initStatus() == wwkk.WKBaseInitStatus.NONE){
            wwkk.Ext.initWKBaseWidgets(CheckCanLoadInitStatusCallBack(back))
        }else{
            if (!netWorkIsEnable || !TokenProvider.checkToken(wwkk.app())){
                return back.OnTokenFail()
            }
            back.OnSuccess()
        }
    }

    /**
     * Stricter than the callback form: it requires init status COMPLETE, plus a valid token and an
     * available network.
     */
    override fun checkCanLoad(): Boolean {
        val netWorkIsEnable = Utils.isNetworkAvailable(wwkk.app().applicationContext)
        val initSuccess =
            wwkk.initStatus() != null && wwkk.initStatus() == wwkk.WKBaseInitStatus.COMPLETE
        return TokenProvider.checkToken(wwkk.app()) && netWorkIsEnable && initSuccess
    }

    /**
     * Priority is token, then init, then network. With no token and no network the result is
     * NO_TOKEN. With a valid token, status NONE and no network it is WKBASE_INITIALIZING. Here
     * initSuccess is true when status is null or NONE, and any other status falls through to the
     * network result.
     */
    override fun checkCanLoadWithReason(): String {
        val netWorkIsEnable = Utils.isNetworkAvailable(wwkk.app().applicationContext)
        val netWorkStatus =
            if (!netWorkIsEnable) FluytManager.CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE else FluytManager.CHECK_SHOW_STATUS_SUCCESS

        val initSuccess =
            wwkk.initStatus() == null || wwkk.initStatus() == wwkk.WKBaseInitStatus.NONE
        val initStatus = if (initSuccess) FluytManager.CHECK_SHOW_STATUS_WKBASE_INITIALIZING else netWorkStatus

        return if (!TokenProvider.checkToken(wwkk.app()))
            FluytManager.CHECK_SHOW_STATUS_NO_TOKEN
        else
            initStatus
    }

    override fun hasCache(materialId: Int): Boolean {
        return Fluyt.getArmadaManager().hasCache(materialId)
    }

    /**
     * Passes the loader type by its typeName string; the overload below passes no type.
     */
    override fun setClickableView(
        materialId: Int,
        type: IMaterialLoaderType,
        list: List<MtrVElm>,
        useRecord: Boolean
    ) {
        Fluyt.getArmadaManager().setClickableView(materialId, type.typeName,list,useRecord)
    }

    override fun setClickableView(
        materialId: Int,
        list: List<MtrVElm>,
        useRecord: Boolean
    ) {
        Fluyt.getArmadaManager().setClickableView(materialId,list,useRecord)
    }



    /**
     * Wraps both listeners in proxies even when they are null, so the proxy getters return a
     * non-null value while the entry exists. The put replaces any earlier config for the id
     * without clearing it, because only finish() calls clear(). The stored object is returned so
     * callers can attach views or a context to it.
     */
    private fun generateMaterialConfig(
        materialId: Int,
        listener: OnMaterialClickListener?,
        listener1: OnMaterialCloseListener?,
        back: IFetchCallBack?
    ): MaterialConfig {
        val config = MaterialConfig(
            materialId, OnMaterialClickListenerProxy(listener),
            OnMaterialCloseListenerProxy(listener1),
            back
        )
        mMaterialConfigMap[materialId] = config
        return config
    }

    /**
     * Returns null when there is no config, no compat was stored, or the weak reference has been
     * cleared.
     */
    private fun getMaterialViewCompat(materialId: Int): ArmadaViewCompat?{
        return mMaterialConfigMap[materialId]?.materialViewCompat?.get()
    }

    private fun getMaterialClickListenerProxy(materialId: Int): OnMaterialClickListenerProxy?{
        return mMaterialConfigMap[materialId]?.materialClickListenerProxy
    }
    private fun getMaterialCloseListenerProxy(materialId: Int): OnMaterialCloseListenerProxy?{
        return mMaterialConfigMap[materialId]?.materialCloseListenerProxy
    }
    private fun getMaterialIncentiveListenerProxy(materialId: Int): IIncentiveMaterialListener?{
        return mMaterialConfigMap[materialId]?.materialIncentiveListener
    }

    /**
     * T is taken from the declared type of the variable at each call site, and the config's
     * getFetchCallback does the conversion.
     */
    private fun <T:IFetchCallBack> getFetchCallBack(materialId: Int): T?{
        return mMaterialConfigMap[materialId]?.getFetchCallback<T>()
    }

    override fun startAutoCache(materialId: Int) {
        Fluyt.getArmadaManager().startAutoCache(materialId)
    }

    override fun stopAutoCache(materialId: Int) {
        Fluyt.getArmadaManager().stopAutoCache(materialId)
    }

    override fun isShowable(materialId: Int): Boolean {
        return Fluyt.getArmadaManager().isShowable(materialId)
    }

    /**
     * Hands the manager a HashMap copy of the given map.
     */
    override fun appendBlockUsage(map: Map<String, Any>) {
        Fluyt.getArmadaManager().appendBlockData(HashMap(map))
    }

    companion object{
        @Volatile
        private var instance: FluytManagerImpl? = null

        /**
         * 将自己注册到全局服务中
         */
        fun registerInstance(){
            wwkk.Ext.fluytManager =  instance ?: synchronized(this) {
                instance ?: FluytManagerImpl().also { instance = it }
            }
        }
    }
}
