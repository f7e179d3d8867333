/*
 * Material image view with its current bitmap, stoppable loading, rounded corners and a bitmap-set
 * listener.
 */
package com.gardavio.android.armada.api;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IMaterialImageView {
    ImageView getView();

    void setImageBitmapChangeListener(ImageBitmapChangeListener listener);

    Bitmap getImageBitmap();

    void stopLoading();

    void setCorners(float radius);

    void setCorners(float radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight);
}
