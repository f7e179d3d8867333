/*
 * View for an embedded material's media, with fit type, MediaStyle value, rounded corners and a
 * recycle call.
 */
package com.gardavio.android.armada.api;

import android.view.View;

public interface IMaterialMediaView {
    View getView();

    void setEmbeddedMaterial(IEmbeddedMaterial material);

    void setFitType(int fitType);

    void setMediaStyle(int mediaStyle);

    void setCorners(float radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight);

    void recycle();

    View getAdChoiceView();
}
