/*
 * Base for a loader that requests materials for one space and placement and reports results
 * through an ILoadImplListener. Callers set the listener, then call the four-argument
 * requestMaterial. That stamps the space's MaterialTracker and delegates to the abstract
 * two-argument form. Subclasses then report through the protected onLoadSucceed, onLoadFailed and
 * eCPM callbacks. Every callback is dropped silently when no listener is set.
 */
package com.gardavio.android.armada.impl

import android.content.Context
import android.content.Intent
import android.os.Looper

import com.gardavio.android.armada.api.ChPlm
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MaterialTracker
import com.gardavio.metis.quality.model.AdRequestStateMessage

abstract class LoadImpl(protected var mSpace: Int, protected var mPlacement: String) {

    private var mListener: ILoadImplListener? = null
    private var choicePlacementField: ChPlm? = null
    private var mAdRequestStateMessage: AdRequestStateMessage? = null

    /**
     * Reading never yields null: with nothing set, the getter returns ChPlm.TR.
     */
    var choicePlacement: ChPlm?
        get() = choicePlacementField ?: ChPlm.TR
        set(value) { choicePlacementField = value }

    var searchId: String? = null

    open fun getRequestMsg(): AdRequestStateMessage? {
        return mAdRequestStateMessage
    }

    open fun setRequestMsg(requestMsg: AdRequestStateMessage) {
        mAdRequestStateMessage = requestMsg
    }

    /**
     * Delegates to the subclass's getSspId.
     */
    fun getSSPId(): Int = getSspId()

    abstract fun getSspId(): Int

    fun setLoadImplListener(qAdLoadImplListener: ILoadImplListener) {
        this.mListener = qAdLoadImplListener
    }

    abstract fun getLoaderType(): IMaterialLoaderType

    abstract fun getMaxTimeOutTime(): Long

    abstract fun supportTimeOut(): Boolean

    abstract fun onTimeOut()

    /**
     * @return the message for the unmet condition, null means met
     */
    open fun notMetCondition(): String? {
        return null
    }

    open fun supportEcpmUpdate(): Boolean {
        return false
    }

    abstract fun requestMaterial(context: Context, space: Int)

    /**
     * call only when adimpl loaded successfully, and notify app.
     */
    protected fun onLoadSucceed(qAdImpl: MaterialImpl) {
        // The listener check also guards the stamping, so without a listener the material keeps
        // its default ssp id, space and placement.
        if (mListener != null) {
            qAdImpl.sspId = getSspId()
            qAdImpl.materialSpace = mSpace
            qAdImpl.placement = mPlacement
            // Only this single-material overload copies searchId. Materials passed through the
            // list overload keep whatever searchId they already had.
            qAdImpl.searchId = searchId
            mListener?.onLoadSucceed(qAdImpl)
        }
    }

    protected fun onLoadSucceed(qAdImpl: List<MaterialImpl>) {
        if (mListener != null) {
            qAdImpl.forEach {
                it.sspId = getSspId()
                it.materialSpace = mSpace
                it.placement = mPlacement
            }
            mListener?.onLoadSucceed(qAdImpl)
        }
    }

    protected fun onLoadFailed(throwable: Throwable) {
        if (mListener != null) {
            mListener?.onLoadFailed(throwable)
        }
    }

    protected fun onLoadFailed(message: String?) {
        if (mListener != null) {
            mListener?.onLoadFailed(message)
        }
    }

    protected fun onLoadFailed(errorCode: Int) {
        if (mListener != null) {
            mListener?.onLoadFailed(errorCode)
        }
    }

    protected fun onLoadFailed(errorCode: Int, message: String) {
        if (mListener != null) {
            mListener?.onLoadFailed(errorCode, message)
        }
    }

    protected fun onEcpmUpdated(ecpm: Double) {
        if (mListener != null) {
            mListener?.onEcpmUpdated(ecpm)
        }
    }

    protected fun onEcpmUpdateFailed() {
        if (mListener != null) {
            mListener?.onEcpmUpdateFailed()
        }
    }

    protected fun recordErrorCode(message: String, errorCode: Int) {
        if (mListener != null) {
            mListener?.recordErrorCode(message, errorCode)
        }
    }

    open fun requestMaterial(context: Context, space: Int, showCta: Boolean, extra: Map<String, String>?) {
        // Keyed by mSpace, not by the space argument, and skipped when no tracker exists for that
        // space.
        MaterialTracker.getMaterialTracker(mSpace)?.apply {
            // The time is wall-clock milliseconds from System.currentTimeMillis.
            requestTime = System.currentTimeMillis()
            placement = mPlacement
        }
        // Passes the caller's space argument, which may differ from mSpace.
        requestMaterial(context, space)
    }

    open fun startCTAActivity(context: Context, intent: Intent) {
        context.startActivity(intent)
    }

    /**
     * Null by default, so subclasses that need a specific looper must override this.
     */
    open fun getLooper(): Looper? {
        return null
    }

    open fun destroy() {
    }
}
