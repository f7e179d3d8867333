/*
 * Called when an IMaterialImageView has a bitmap set.
 */
package com.gardavio.android.armada.api;

public interface ImageBitmapChangeListener {
    void onImageBitmapSet();
}
