// Stand-in for the Unity Ads SDK (com.unity3d.ads.metadata): no network; only the members this project calls.
package com.unity3d.ads.metadata;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

/** Keeps the values set on it; commit() sends nothing. */
public class MetaData {
    private final Context context;
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
        this.context = context;
    }

    public boolean set(String key, Object value) {
        if (key == null) {
            return false;
        }
        values.put(key, value);
        return true;
    }

    public void commit() {}
}
