package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.admob.AdmobRewardedLoader
import com.gardavio.android.armada.impl.b.IncentiveLoad
import com.gardavio.android.armada.impl.consent.VungleIncentiveLoader
import com.gardavio.android.armada.impl.ironsource.RewardedMaterialLoader
import com.gardavio.android.armada.impl.unity.UnityRewardedLoader

/**
 * Loader types of the incentive (rewarded) materials.
 */
enum class IcLDTP : IMaterialLoaderType {
    adm, alv, irs, unt, vg;

    // Set after an app crash: the type stops working for this process.
    @Volatile
    private var blocked = false

    override fun getTypeName(): String = IcLDTP::class.java.simpleName + "." + name

    override fun getPlatform(): IPlatform = when (this) {
        adm -> PLF.am
        alv -> PLF.alv
        irs -> PLF.irs
        unt -> PLF.unt
        vg -> PLF.vg
    }

    override fun getSourceType(): Int = 4

    override fun canWork(): Boolean = !blocked

    override fun needPlacement(): Boolean = true

    // AdMob keeps a single rewarded video instance.
    override fun supportMultiFloor(): Boolean = this != adm

    override fun createLoadImpl(space: Int, placement: String, options: StrS?): LoadImpl = when (this) {
        adm -> AdmobRewardedLoader(space, placement)
        alv -> IncentiveLoad(space, placement)
        irs -> RewardedMaterialLoader(space, placement)
        unt -> UnityRewardedLoader(space, placement)
        vg -> VungleIncentiveLoader(space, placement)
    }

    fun block() {
        blocked = true
    }
}
