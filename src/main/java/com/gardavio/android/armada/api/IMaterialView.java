/*
 * Template view that binds an embedded material under a style string and reports success as a
 * boolean.
 */
package com.gardavio.android.armada.api;

import android.view.View;

public interface IMaterialView {
    View getView();

    boolean setMaterial(IEmbeddedMaterial material, String style);

    void setShimmerParam(IShimmerParam param);

    void setMaterialViewStyle(IMaterialViewStyle style);

    /**
     * Returns null by default, so views that do not keep a style report none.
     */
    default IMaterialViewStyle getMaterialViewStyle() {
        return null;
    }

    void setRootViewCached(boolean cached);
}
