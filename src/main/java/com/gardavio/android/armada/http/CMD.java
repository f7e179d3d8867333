package com.gardavio.android.armada.http;

import android.text.TextUtils;

import com.fun.pocket.games.StringFog;
import com.gardavio.android.armada.api.IUtility;
import com.gardavio.android.armada.sdk.ArmadaManager;

/**
 * Server endpoints.
 */
public enum CMD {
    GG_STAT(true, StringFog.decrypt("")),
    GG_CONF(false, StringFog.decrypt("")),
    SW_CONF(false, StringFog.decrypt("")),
    PLC_CONF(false, StringFog.decrypt("")),
    FUN_CONF(false, StringFog.decrypt(""));

    private final boolean dvc;

    private final String path;

    CMD(boolean dvc, String path) {
        this.dvc = dvc;
        this.path = path;
    }

    public String getUrl() {
        IUtility utility = ArmadaManager.sUtility;
        if (utility == null) {
            return null;
        }
        String base = dvc ? utility.getDVCServerUrl() : utility.getServerUrl();
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        return base + path;
    }
}
