/*
 * Holds the state of one material request: its ad space, listener proxies and fetch callback, plus
 * the context and views it will be shown in. Context and views are held through WeakReferences, so
 * keeping this object does not keep an Activity or view tree alive, and their getters return null
 * once those are collected. clear() releases every held object and resets adSpace to -1.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup

import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.compat.ArmadaViewCompat

import java.lang.ref.WeakReference

class MaterialConfig(var adSpace: Int, var materialClickListenerProxy: OnMaterialClickListenerProxy?, var materialCloseListenerProxy: OnMaterialCloseListenerProxy?,
    private var fetchCallback: FluytManager.IFetchCallBack?) {
    private var contextReference: WeakReference<Context>? = null
    private var materialIncentiveListenerProxy: OnMaterialIncentiveListenerProxy? = null
    var materialViewCompat: WeakReference<ArmadaViewCompat>? = null
    private var wkBaseMaterialViewCompatRef: WeakReference<WKBaseMaterialViewCompat>? = null
    var customMaterialView: ICustomMaterialView?=null
    var parentView: WeakReference<ViewGroup>? = null

    var materialIncentiveListener: IIncentiveMaterialListener?
        get() {
            return materialIncentiveListenerProxy as IIncentiveMaterialListener?
        }
        set(materialIncentiveListenerProxy) {
            // The setter casts to OnMaterialIncentiveListenerProxy, so assigning any other
            // IIncentiveMaterialListener throws ClassCastException.
            this.materialIncentiveListenerProxy = materialIncentiveListenerProxy as OnMaterialIncentiveListenerProxy?
        }

    // The stored callback is handed back as whichever callback type the caller expects.
    fun <T : FluytManager.IFetchCallBack> getFetchCallback(): T? {
        // The cast is unchecked because of erasure, so a type mismatch only fails where the caller
        // uses the result.
        return fetchCallback as T?
    }

    fun setFetchCallback(fetchCallback: FluytManager.IFetchCallBack) {
        this.fetchCallback = fetchCallback
    }

    var wkBaseMaterialViewCompat: WKBaseMaterialViewCompat?
        get() {
            return wkBaseMaterialViewCompatRef?.get()
        }
        set(materialViewCompat) {
            // Every set wraps the value in a new WeakReference, so setting null stores a reference
            // to null.
            wkBaseMaterialViewCompatRef  = WeakReference(materialViewCompat)
        }

    var context: Context?
        set(context) {
            contextReference = WeakReference(context)
        }
        get() {
            return contextReference?.get()
        }

    fun setMaterialViewCompat(materialViewCompat: ArmadaViewCompat) {
        this.materialViewCompat = WeakReference(materialViewCompat)
    }

    fun getMaterialViewCompat(): ArmadaViewCompat? {
        return materialViewCompat?.get()
    }

    fun setParentView(parentGroup: ViewGroup) {
        parentView = WeakReference(parentGroup)
    }

    fun getParentView(): ViewGroup? {
        return parentView?.get()
    }

    fun clear() {
        adSpace = -1
        fetchCallback = null

        // Each proxy drops its wrapped listener before the field is nulled, so anyone still
        // holding the proxy no longer reaches the old listener.
        materialClickListenerProxy?.clearListener()
        materialClickListenerProxy = null

        materialCloseListenerProxy?.clearListener()
        materialCloseListenerProxy = null

        materialIncentiveListenerProxy?.clearListener()
        materialIncentiveListenerProxy = null

        // The references are cleared in place rather than nulled, so the getters return null
        // afterwards.
        contextReference?.clear()
        materialViewCompat?.clear()
        wkBaseMaterialViewCompatRef?.clear()

        if(customMaterialView !=null){
            customMaterialView = null
        }
        parentView?.clear()
    }
}
