/*
 * Maps each strip loader type to its ad platform and builds the matching load implementation for a
 * space and placement. Every constant reports source type 3 and needs a placement. Whether a
 * constant can work depends on its own flag, which block() sets and nothing here clears.
 * getPlatform and createLoadImpl are exhaustive whens, so a new constant must be handled in both
 * or the code will not compile.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.admob.AdmobBannerLoader
import com.gardavio.android.armada.impl.cms.CmsBannerLoadImpl
import com.gardavio.android.armada.impl.cms.CmsVideoLoadImpl
import com.gardavio.android.armada.impl.ironsource.IronSourceBannerLoader
import com.gardavio.android.armada.impl.unity.UnityBannerLoader

/**
 * Loader types of the strip (banner) materials.
 */
enum class StrLDTP : IMaterialLoaderType {
    am, cms_bn, cms_vd, irs, unt;

    // Set after an app crash: the type stops working for this process.
    @Volatile
    private var blocked = false

    /**
     * Qualifies the constant name with the enum's simple name, for example "StrLDTP.am".
     */
    override fun getTypeName(): String = StrLDTP::class.java.simpleName + "." + name

    override fun getPlatform(): IPlatform = when (this) {
        am -> PLF.am
        // Both CMS constants share one platform.
        cms_bn, cms_vd -> PLF.cms
        irs -> PLF.irs
        unt -> PLF.unt
    }

    override fun getSourceType(): Int = 3

    override fun canWork(): Boolean = !blocked

    override fun needPlacement(): Boolean = true

    // Unity shows one banner at a time.
    override fun supportMultiFloor(): Boolean = this != unt

    /**
     * Only am and irs receive the options; the other loaders are built without them.
     */
    override fun createLoadImpl(space: Int, placement: String, options: StrS?): LoadImpl = when (this) {
        am -> AdmobBannerLoader(space, placement, options)
        cms_bn -> CmsBannerLoadImpl(space, placement)
        cms_vd -> CmsVideoLoadImpl(space, placement)
        irs -> IronSourceBannerLoader(space, placement, options)
        unt -> UnityBannerLoader(space, placement)
    }

    fun block() {
        blocked = true
    }
}
