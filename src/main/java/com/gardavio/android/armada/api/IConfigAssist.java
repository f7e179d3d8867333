package com.gardavio.android.armada.api;

import android.content.Context;

/**
 * Source of the platform config json.
 */
public interface IConfigAssist {
    String readConfig(Context context);
}
