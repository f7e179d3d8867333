/*
 * Describes one loader kind by name, platform and source type, and builds the LoadImpl for a
 * space, placement and StrS.
 */
package com.gardavio.android.armada.api;

import com.gardavio.android.armada.impl.IPlatform;
import com.gardavio.android.armada.impl.LoadImpl;

public interface IMaterialLoaderType {
    String getTypeName();

    IPlatform getPlatform();

    int getSourceType();

    boolean canWork();

    boolean needPlacement();

    LoadImpl createLoadImpl(int space, String placement, StrS options);

    boolean supportMultiFloor();
}
