package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.admob.AdmobInterstitialLoader
import com.gardavio.android.armada.impl.b.PopupLoad
import com.gardavio.android.armada.impl.cms.CmsInterstitialLoader
import com.gardavio.android.armada.impl.consent.VungleInterstitialLoader
import com.gardavio.android.armada.impl.facebook.InterstitialMaterialLoader as FacebookInterstitialLoader
import com.gardavio.android.armada.impl.ironsource.InterstitialMaterialLoader as IronSourceInterstitialLoader
import com.gardavio.android.armada.impl.mopub.MoPubInterstitialLoader
import com.gardavio.android.armada.impl.unity.UnityPopupLoader

/**
 * Loader types of the popup (interstitial) materials.
 */
enum class PpLDTP : IMaterialLoaderType {
    alv, am, cms, fb, irs, mp, unt, vg;

    // Set after an app crash: the type stops working for this process.
    @Volatile
    private var blocked = false

    override fun getTypeName(): String = PpLDTP::class.java.simpleName + "." + name

    override fun getPlatform(): IPlatform = when (this) {
        alv -> PLF.alv
        am -> PLF.am
        cms -> PLF.cms
        fb -> PLF.fb
        irs -> PLF.irs
        mp -> PLF.mp
        unt -> PLF.unt
        vg -> PLF.vg
    }

    override fun getSourceType(): Int = 2

    override fun canWork(): Boolean = !blocked

    override fun needPlacement(): Boolean = true

    override fun supportMultiFloor(): Boolean = true

    override fun createLoadImpl(space: Int, placement: String, options: StrS?): LoadImpl = when (this) {
        alv -> PopupLoad(space, placement)
        am -> AdmobInterstitialLoader(space, placement)
        cms -> CmsInterstitialLoader(space, placement)
        fb -> FacebookInterstitialLoader(space, placement)
        irs -> IronSourceInterstitialLoader(space, placement)
        mp -> MoPubInterstitialLoader(space, placement)
        unt -> UnityPopupLoader(space, placement)
        vg -> VungleInterstitialLoader(space, placement)
    }

    fun block() {
        blocked = true
    }
}
