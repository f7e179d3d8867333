package com.dorvitec.business.func.firebase.dynamiclink

import com.dorvitec.business.wwkk

/**
 * Holds the registered link table and listener in the single instance that DeepLinkHandler and
 * IntentUriHandler read through sInstance.
 */
class DynamicLinkManagerImpl private constructor() : DynamicLinkManager {
    private var mOnLinkReceiveListener: OnLinkReceiveListener? = null

    internal val onLinkReceiveListener: OnLinkReceiveListener?
        get() = mOnLinkReceiveListener

    override fun init() {

    }

    override fun registerLinkData(linkDataList: List<LinkData>) {
        // Replaces the whole table; it does not add to it.
        this.linkDataList = linkDataList
    }

    internal var linkDataList: List<LinkData>? = null
        private set

    override fun setOnLinkReceiveListener(mOnLinkReceiveListener: OnLinkReceiveListener) {
        this.mOnLinkReceiveListener = mOnLinkReceiveListener
    }

    override fun destroy() {

    }

    override fun doTest() {

    }

    companion object {
        @Volatile
        internal var sInstance: DynamicLinkManagerImpl? = null

        /**
         * Creates the instance once and passes it to wwkk.Ext on every call. Until this runs,
         * sInstance stays null and IntentUriHandler records a failure for every link.
         */
        fun registerInstance() {
            wwkk.Ext.setDynamicLinkManager(
                    sInstance ?: synchronized(this) {
                        sInstance ?: DynamicLinkManagerImpl().also { sInstance = it }
                    }
            )
        }
    }

}
