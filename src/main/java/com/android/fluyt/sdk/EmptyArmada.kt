/*
 * Provides an IArmada that does nothing. Its setters and both initArmadaManager overloads ignore
 * their arguments. The manager and test config are empty instances, created on first request and
 * then reused. The view factories return blank placeholder views built from Fluyt.hostContext, or
 * null when no host context is set. The only other state is the personalized-material flag, which
 * lives in Fluyt.mAllowPersonalizedMaterial rather than in this object.
 */
package com.android.fluyt.sdk

import android.content.Context
import android.view.View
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
import com.gardavio.android.armada.api.ImageBitmapChangeListener
import com.gardavio.android.armada.api.IShimmerParam
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay
import android.graphics.Bitmap
import android.widget.ImageView

internal class EmptyArmada : IArmada {
    /**
     * This stays null until getArmadaManager first runs, and the same instance is reused after
     * that.
     */
    private var mArmadaManager: EmptyArmadaManager? = null

    private var mTestArmadaConfig: EmptyTestArmadaConfig? = null

    override fun setDebugMode(debugMode: Boolean) {
    }

    override fun getArmadaManager(): IArmadaManager {
        // The instance is created only on the first call, so the !! below always sees a non-null
        // value.
        if (mArmadaManager == null) {
            mArmadaManager = EmptyArmadaManager()
        }

        return mArmadaManager!!
    }

    override fun getTestArmadaConfig(): ITestArmadaConfig {
        // This is created once on first request, just like mArmadaManager.
        if (mTestArmadaConfig == null) {
            mTestArmadaConfig = EmptyTestArmadaConfig()
        }

        return mTestArmadaConfig!!
    }

    override fun setFBEventLogger(logger: IFacebookEventLogger) {
    }

    override fun setPopupDisplay(iPopupDisplay: IPopupDisplay) {
    }

    /**
     * This returns null when Fluyt.hostContext is unset. Otherwise every setter on the returned
     * object is a no-op.
     */
    override fun createMaterialMediaView(): IMaterialMediaView? {
        val context = Fluyt.hostContext ?: return null
        return object : IMaterialMediaView {
            /**
             * Each call builds a new blank View, so repeated calls return different instances.
             */
            override fun getView(): View {
                return View(context)
            }

            override fun setEmbeddedMaterial(material: IEmbeddedMaterial) {
                //do nothing
            }

            override fun recycle() {
                //do nothing
            }

            /**
             * The ad-choice view is also a new blank View on each call.
             */
            override fun getAdChoiceView(): View {
                return View(context)
            }

            override fun setFitType(fitType: Int) {
                //do nothing
            }

            override fun setMediaStyle(mediaStyle: Int) {
                //do nothing
            }

            override fun setCorners(radius: Float, topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {

            }
        }
    }

    /**
     * The style argument is never used. Without a host context this returns null, like the other
     * factories.
     */
    override fun createMaterialView(style: IMaterialViewStyle?): IMaterialView? {
        val context = Fluyt.hostContext ?: return null

        return object : IMaterialView {
            override fun setMaterial(
                material: IEmbeddedMaterial,
                placementName: String,
            ): Boolean {
                // This always returns false and keeps neither the material nor the placement name.
                return false
            }

            override fun getView(): View {
                return View(context)
            }

            override fun setShimmerParam(param: IShimmerParam) {
            }

            override fun setMaterialViewStyle(style: IMaterialViewStyle) {
            }

            override fun setRootViewCached(rootViewCached: Boolean) {
                //do nothing
            }
        }
    }

    /**
     * The listener is never stored, so it is never called, and getImageBitmap always returns null.
     */
    override fun createMaterialImageView(): IMaterialImageView? {
        val context = Fluyt.hostContext ?: return null

        return object : IMaterialImageView {
            override fun getView(): ImageView {
                // A new ImageView built from the host context is returned on each call.
                return ImageView(context)
            }

            override fun setImageBitmapChangeListener(listener: ImageBitmapChangeListener) {
                //do nothing
            }

            override fun getImageBitmap(): Bitmap? {
                return null
            }

            override fun stopLoading() {
                //do nothing
            }

            override fun setCorners(radius: Float) {

            }

            override fun setCorners(radius: Float, topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {

            }
        }
    }

    /**
     * The custom view's own root view comes back unchanged, and the material is never bound to it.
     */
    override fun registerCustomMaterialView(
        customMaterialView: ICustomMaterialView,
        material: IEmbeddedMaterial
    ): View {
        return customMaterialView.getRootView()
    }

    /**
     * Unlike the two-argument overload, this one always returns null.
     */
    override fun registerCustomMaterialView(
        customMaterialView: ICustomMaterialView,
        material: IEmbeddedMaterial, maxAspectRatio: Float
    ): View? {
        return null
    }

    override fun allowPersonalizedMaterial(allow: Boolean) {
        // The flag is stored as 1 when allowed and 0 when not.
        Fluyt.mAllowPersonalizedMaterial = if (allow) 1 else 0
    }

    override fun allowPersonalizedMaterial(): Int {
        // This returns the stored 1 or 0. Before any setter call, the value is whatever Fluyt
        // starts the field with.
        return Fluyt.mAllowPersonalizedMaterial
    }


    /**
     * Both init overloads ignore every argument, so the context, platforms, collector and utility
     * are never kept.
     */
    override fun initArmadaManager(
        context: Context,
        baseFolder: Context,
        platformList: List<IPlatform?>,
        armadaDataCollector: IArmadaDataCollector,
        assist: IUtility
    ) {
        //do nothing
    }

    override fun initArmadaManager(
        context: Context,
        baseFolder: Context,
        platformList: List<IPlatform?>,
        settings: IMaterialSettings,
        armadaDataCollector: IArmadaDataCollector,
        assist: IUtility
    ) {
        //do nothing
    }
}
