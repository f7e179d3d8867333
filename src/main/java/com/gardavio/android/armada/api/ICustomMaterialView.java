/*
 * Host-built layout for an embedded material: the root view plus one view per slot, for
 * registerCustomMaterialView to bind.
 */
package com.gardavio.android.armada.api;

import android.view.View;
import android.widget.ImageView;

public interface ICustomMaterialView {
    View getRootView();

    View getTitleView();

    View getIconView();

    View getBannerView();

    View getDescriptionView();

    View getCTAView();

    View getAdChoiceView();

    View getAdTagView();

    ImageView getOptOutView();

    ImageView getFlurryBrandLogo();
}
