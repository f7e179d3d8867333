/*
 * Base for rewarded materials. Subclasses implement show and call onDismiss and onRewarded, which
 * forward to the listener set by setIncentiveMaterialImplListener. With no listener, both calls do
 * nothing.
 */
package com.gardavio.android.armada.impl

import android.content.Context

abstract class IncentiveMaterialImpl : MaterialImpl() {

    private var mRewardAdImplListener: IIncentiveMaterialImplListener? = null

    abstract fun show(activity: Context): Boolean

    fun setIncentiveMaterialImplListener(listener: IIncentiveMaterialImplListener) {
        mRewardAdImplListener = listener
    }

    protected fun onDismiss() {
        if (mRewardAdImplListener != null) {
            mRewardAdImplListener?.onDismiss()
        }
    }

    protected fun onRewarded(rewardAmount: Float, rewardType: String) {
        if (mRewardAdImplListener != null) {
            mRewardAdImplListener?.onRewarded(rewardAmount, rewardType)
        }
    }
}
