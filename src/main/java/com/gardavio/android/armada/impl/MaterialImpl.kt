/*
 * Base for a loaded material. Only module code writes sspId, placement and materialSpace; LoadImpl
 * sets them on a successful load. Subclasses report click, close and shown events through
 * forwarders that do nothing when no listener is set.
 */
package com.gardavio.android.armada.impl

abstract class MaterialImpl {

    private var mListener: IMaterialImplListener? = null
    var sspId: Int = 0
        internal set
    var placement: String? = null
        internal set
    var materialSpace: Int = 0
        internal set

    var searchId: String? = null

    /**
     * 55 × 60 × 1000 = 3,300,000 ms.
     */
    open fun getDefaultExpireTime(): Long = 55L * 60 * 1000 // default 55min.

    /**
     * Returns 0 unless a subclass overrides it.
     */
    open fun getValidTime(): Long {
        return 0L
    }

    abstract fun getMaterialType(): Int
    abstract fun destroy()

    fun setMaterialImplListener(listener: IMaterialImplListener) {
        mListener = listener
    }

    open fun onRecordImpression() {
    }

    open fun onClick() {
        if (mListener != null) {
            mListener?.onClick()
        }
    }

    fun onClose() {
        if (mListener != null) {
            mListener?.onClose()
        }
    }

    fun onSSPShown() {
        if (mListener != null) {
            mListener?.onSSPShown()
        }
    }
}
