/*
 * Rewarded material shown with a Context; show reports success as a boolean.
 */
package com.gardavio.android.armada.api;

import android.content.Context;

public interface IIncentiveMaterial extends IMaterial {
    void setIncentiveMaterialListener(IIncentiveMaterialListener listener);

    boolean show(Context context);
}
