package com.gardavio.android.armada.impl

interface IIncentiveMaterialImplListener {

    fun onDismiss()

    fun onRewarded(amount: Float, type: String)
}
