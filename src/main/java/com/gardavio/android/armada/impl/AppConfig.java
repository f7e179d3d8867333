package com.gardavio.android.armada.impl;

import com.fun.pocket.games.StringFog;

public final class AppConfig {

  public static final int BUILD_NUMBER = 620;
  public static final boolean DEBUG_ENABLED = false;
  public static final String NO_VALUE = null;
  public static final String PRIMARY_CONFIG = StringFog.decrypt("");
  public static final String SECONDARY_CONFIG = StringFog.decrypt("");
  public static final String EXTRA_CONFIG = StringFog.decrypt("");
}
