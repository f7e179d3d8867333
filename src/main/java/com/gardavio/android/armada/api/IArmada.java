/*
 * Entry point of the Armada material SDK. It hands out the IArmadaManager and the test config, and
 * at init takes the host and plugin contexts, the platforms, optional settings, a data collector
 * and host utilities. It also creates the views that show embedded materials.
 * registerCustomMaterialView binds a host-built layout to a material and returns a View.
 */
package com.gardavio.android.armada.api;

import android.content.Context;
import android.view.View;

import com.gardavio.android.armada.impl.IFacebookEventLogger;
import com.gardavio.android.armada.impl.IPlatform;
import com.gardavio.android.armada.impl.IPopupDisplay;

import java.util.List;

public interface IArmada {
    IArmadaManager getArmadaManager();

    ITestArmadaConfig getTestArmadaConfig();

    void setDebugMode(boolean debugMode);

    void initArmadaManager(Context hostContext, Context pluginContext, List<IPlatform> platforms,
                           IArmadaDataCollector dataCollector, IUtility utility);

    void initArmadaManager(Context hostContext, Context pluginContext, List<IPlatform> platforms,
                           IMaterialSettings settings, IArmadaDataCollector dataCollector, IUtility utility);

    void setPopupDisplay(IPopupDisplay popupDisplay);

    void setFBEventLogger(IFacebookEventLogger logger);

    IMaterialMediaView createMaterialMediaView();

    IMaterialView createMaterialView(IMaterialViewStyle style);

    IMaterialImageView createMaterialImageView();

    View registerCustomMaterialView(ICustomMaterialView customMaterialView, IEmbeddedMaterial material);

    View registerCustomMaterialView(ICustomMaterialView customMaterialView, IEmbeddedMaterial material, float ratio);

    void allowPersonalizedMaterial(boolean allow);

    /**
     * Reported as an int, matching IMaterialSettings.getAllowPersonalizedMaterial, while the
     * setter above takes a boolean.
     */
    int allowPersonalizedMaterial();
}
