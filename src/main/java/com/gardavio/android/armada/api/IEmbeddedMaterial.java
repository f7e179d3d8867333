/*
 * Embedded material whose text, rating, icon and banner are read by the host, with images loaded
 * into given ImageViews and clicks registered on views.
 */
package com.gardavio.android.armada.api;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface IEmbeddedMaterial extends IMaterial {
    String getTitle();

    String getDescription();

    String getIconUrl();

    String getBannerUrl();

    String getActionTitle();

    double getRating();

    boolean isCanClickAllView();

    boolean hasIcon();

    void loadIcon(ImageView imageView);

    void loadBanner(ImageView imageView);

    void registerClickView(Context context, View view);

    /**
     * Both defaults return null, so a material that does not override them reports no content key
     * and no source name.
     */
    default String contentKey() {
        return null;
    }

    default String getSourceName() {
        return null;
    }
}
