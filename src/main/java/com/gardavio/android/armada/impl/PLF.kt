package com.gardavio.android.armada.impl

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.b.SdkInitializer as AppLovinInitializer
import com.gardavio.android.armada.impl.cms.SdkInitializer as CmsInitializer
import com.gardavio.android.armada.impl.consent.SdkInitializer as VungleInitializer
import com.gardavio.android.armada.impl.ironsource.ForegroundActivityTracker
import org.json.JSONObject

/**
 * The material platforms (ad networks) and the loader types each one offers.
 */
enum class PLF : IPlatform {
    am, alv, cms, fb, irs, mp, unt, vg;

    @Volatile
    private var initialized = false

    override fun getPlatformName(): String = name

    override fun isInitialized(): Boolean = initialized

    override fun getVersion(): String? = null

    override fun getEmbeddedType(): IMaterialLoaderType? = when (this) {
        am -> EbLDTP.am
        cms -> EbLDTP.cms
        fb -> EbLDTP.fb
        mp -> EbLDTP.mp
        else -> null
    }

    override fun getStripType(): IMaterialLoaderType? = when (this) {
        am -> StrLDTP.am
        cms -> StrLDTP.cms_bn
        irs -> StrLDTP.irs
        unt -> StrLDTP.unt
        else -> null
    }

    override fun getSpecialStripType(): IMaterialLoaderType? = when (this) {
        cms -> StrLDTP.cms_vd
        else -> null
    }

    override fun getPopupType(): IMaterialLoaderType? = when (this) {
        am -> PpLDTP.am
        alv -> PpLDTP.alv
        cms -> PpLDTP.cms
        fb -> PpLDTP.fb
        irs -> PpLDTP.irs
        mp -> PpLDTP.mp
        unt -> PpLDTP.unt
        vg -> PpLDTP.vg
    }

    override fun getIncentiveType(): IMaterialLoaderType? = when (this) {
        am -> IcLDTP.adm
        alv -> IcLDTP.alv
        irs -> IcLDTP.irs
        unt -> IcLDTP.unt
        vg -> IcLDTP.vg
        else -> null
    }

    override fun getNotificationType(): IMaterialLoaderType? = when (this) {
        cms -> NotificationMaterialLoaderType.cms_notification
        else -> null
    }

    @Synchronized
    override fun initialize(context: Context) {
        if (initialized) {
            return
        }
        when (this) {
            alv -> AppLovinInitializer.init()
            cms -> CmsInitializer.ensureInitialized()
            irs -> (context.applicationContext as? Application)?.let { ForegroundActivityTracker.init(it) }
            vg -> VungleInitializer.initialize()
            else -> Unit
        }
        initialized = true
    }

    /**
     * Reads this platform's section of the assist config; false when a key the platform needs is missing.
     */
    override fun checkInitConfig(context: Context, config: JSONObject): Boolean {
        return when (this) {
            irs -> {
                ForegroundActivityTracker.appKey = config.optString(StringFog.decrypt(""))
                !TextUtils.isEmpty(ForegroundActivityTracker.appKey)
            }

            unt -> {
                ArmadaInitializer.unityGameId = config.optString(StringFog.decrypt(""))
                !TextUtils.isEmpty(ArmadaInitializer.unityGameId)
            }

            vg -> {
                VungleInitializer.appId = config.optString(StringFog.decrypt(""))
                !TextUtils.isEmpty(VungleInitializer.appId)
            }

            else -> true
        }
    }
}
