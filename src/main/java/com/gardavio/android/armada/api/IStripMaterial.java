/*
 * Strip material placed into a container, with resume, pause and refresh listener calls.
 */
package com.gardavio.android.armada.api;

import android.view.ViewGroup;

public interface IStripMaterial extends IMaterial {
    void addStrip(ViewGroup container);

    void resume();

    void pause();

    void setRefreshListener(StripRefreshListener listener);

    boolean isRefreshSuccess();
}
