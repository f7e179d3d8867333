package com.dorvitec.webcomponent;

import com.fun.pocket.games.StringFog;

public class DefaultConfig {
    public static final String OPEN_TARGET_TWEBVIEW = StringFog.decrypt("");
    public static final String OPEN_TARGET_CUSTOM_TABS = StringFog.decrypt("");
    public static final String OPEN_TARGET_FALLBACK = StringFog.decrypt("");

    public static boolean sDebuggable = false;

}
