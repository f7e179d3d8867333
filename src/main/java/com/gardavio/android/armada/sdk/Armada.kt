/*
 * Implements the SDK's public entry point as a thin facade over the ArmadaManager singleton and
 * its static fields. Initialization copies the platform list and hands everything to the manager.
 * The setters store the popup display, event logger and debug flag in static fields, and the view
 * factories return null until a plugin context is set. registerCustomMaterialView binds a material
 * to a caller's custom layout. The personalized-material methods record consent and read it back,
 * with a forced override.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialImageView
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.IMaterialView
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.core.ArmadaMdView
import com.gardavio.android.armada.core.ArmadaView
import com.gardavio.android.armada.core.EmbeddedMaterial
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.MaterialViewStyle
import com.gardavio.android.armada.core.StripMaterial
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay
import com.gardavio.android.armada.utility.ArmadaConfigImpl

class Armada : IArmada {

    override fun getArmadaManager(): IArmadaManager {
        return ArmadaManager.getInstance()
    }

    override fun getTestArmadaConfig(): ITestArmadaConfig {
        // Returns a new ArmadaConfigImpl on every call.
        return ArmadaConfigImpl()
    }

    override fun setDebugMode(debug: Boolean) {
        ArmadaManager.sDebugMode = debug
    }

    override fun initArmadaManager(
        context: Context,
        hostContext: Context,
        list: List<IPlatform>,
        dataCollect: IArmadaDataCollector,
        utility: IUtility
    ) {
        // The list is copied into a new ArrayList, so adding or removing items in the caller's
        // list later does not change the manager's list.
        ArmadaManager.getInstance()
            .initialize(context, hostContext, ArrayList(list), dataCollect, utility)
    }

    override fun initArmadaManager(
        context: Context,
        hostContext: Context,
        list: List<IPlatform>,
        settings: IMaterialSettings,
        dataCollect: IArmadaDataCollector,
        utility: IUtility
    ) {
        // Same as the overload above, with settings also passed to the manager.
        ArmadaManager
            .getInstance()
            .initialize(context, hostContext, ArrayList(list), settings, dataCollect, utility)
    }

    override fun setPopupDisplay(popupDisplay: IPopupDisplay) {
        ArmadaManager.sPopupDisplay = popupDisplay
    }

    override fun setFBEventLogger(logger: IFacebookEventLogger) {
        ArmadaManager.sFBEventLogger = logger
    }

    override fun createMaterialMediaView(): IMaterialMediaView? {
        // Null when no plugin context has been set; the two view factories below behave the same
        // way.
        return ArmadaManager.sPluginContext?.let {
            ArmadaMdView(it)
        }
    }

    override fun createMaterialView(armadaViewStyle: IMaterialViewStyle?): IMaterialView? {
        return ArmadaManager.sPluginContext?.let {
            val armadaView = ArmadaView(it)
            // A null style falls back to a default MaterialViewStyle built from the plugin
            // context.
            if (armadaViewStyle == null) {
                armadaView.materialViewStyle = MaterialViewStyle(it)
            } else {
                armadaView.materialViewStyle = armadaViewStyle
            }
            armadaView
        }
    }

    override fun createMaterialImageView(): IMaterialImageView? {
        return ArmadaManager.sPluginContext?.let {
            ArmadaImgView(it)
        }
    }

    override fun registerCustomMaterialView(
        customView: ICustomMaterialView,
        nativeMaterial: IEmbeddedMaterial
    ): View? {
        // Delegates with a default scale of 1.91F.
        return registerCustomMaterialView(customView, nativeMaterial, 1.91F)
    }

    override fun registerCustomMaterialView(
        customView: ICustomMaterialView,
        nativeMaterial: IEmbeddedMaterial,
        scale: Float
    ): View? {
        // Strip materials skip binding: the root is cleared and the strip added to it. Null is
        // returned when the root is not a ViewGroup.
        val rootView = customView.rootView
        if (nativeMaterial is StripMaterial) {
            if (rootView is ViewGroup) {
                rootView.removeAllViews()
                nativeMaterial.addStrip(rootView)
            } else {
                return null
            }
            return rootView
        }
        // An EmbeddedMaterialAd is used as is, and an EmbeddedMaterial contributes its
        // reportExposed. Anything else gives null, so after the ad tag check the method returns
        // null.
        val nativeAd = if (nativeMaterial is EmbeddedMaterialAd) {
            nativeMaterial
        } else if (nativeMaterial is EmbeddedMaterial) {
            nativeMaterial.reportExposed
        } else {
            null
        }
        val bannerView = customView.bannerView
        // When the custom view has a banner view, a BannerLayoutChangeListener built with that
        // view, the scale and the root is attached, so it sees each layout change of the banner.
        if (bannerView != null) {
            bannerView.addOnLayoutChangeListener(
                BannerLayoutChangeListener(
                    bannerView,
                    scale,
                    rootView
                )
            )
        }

        val adViewBinder = ArmadaCustomViewBinder(customView)
        // The custom view must supply an ad tag view, or this throws IllegalStateException. By
        // then the layout listener above has already been attached.
        adViewBinder.getAdTagView(rootView)
            ?: throw IllegalStateException(StringFog.decrypt(""))

        // bindView runs before wrapAdView. forceLayout and onViewReady only run on a non-null
        // wrapper, and that wrapper, possibly null, is what the method returns.
        if (nativeAd != null) {
            nativeAd.bindView(rootView.context, rootView, adViewBinder)
            val adView = nativeAd.wrapAdView(rootView, adViewBinder)
            adView?.forceLayout()
            adView?.let {
                nativeAd.onViewReady(it)
            }
            return adView
        }
        return null
    }

    override fun allowPersonalizedMaterial(allowed: Boolean) {
        // If the utility, settings or data collector is unset, nothing is recorded or stored.
        val utility = ArmadaManager.sUtility ?: return
        val settings = ArmadaManager.sSettings ?: return
        val dataCollect = ArmadaManager.sDataCollect ?: return
        val region = utility.serverRegion

        // The consent choice and the server region are recorded before the setting changes.
        dataCollect.recordGdprData(
            StringFog.decrypt(""),
            hashMapOf<String, Any>(
                StringFog.decrypt("") to allowed,
                StringFog.decrypt("") to region
            )
        )
        if (allowed) {
            settings.allowPersonalizedMaterial = 1
        } else {
            settings.allowPersonalizedMaterial = 0
        }
    }

    override fun allowPersonalizedMaterial(): Int {
        val hostContext = ArmadaManager.sHostContext
        val utility = ArmadaManager.sUtility
        val settings = ArmadaManager.sSettings
        // A forced override wins: with a host context and utility set and
        // forcePersonalizedMaterial true, this returns 1 even when settings hold 0. Otherwise it
        // returns the stored value, or -1 when settings are unset.
        return if (hostContext != null && utility != null && utility.forcePersonalizedMaterial(
                hostContext
            )
        ) {
            1
        } else {
            if (settings != null) {
                settings.allowPersonalizedMaterial
            } else {
                -1
            }
        }
    }

}
