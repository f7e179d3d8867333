package com.gardavio.android.armada.impl;

import android.content.Context;

import com.gardavio.android.armada.api.IMaterialLoaderType;

import org.json.JSONObject;

public interface IPlatform {

  String getPlatformName();

  boolean isInitialized();

  String getVersion();

  IMaterialLoaderType getEmbeddedType();

  IMaterialLoaderType getStripType();

  IMaterialLoaderType getSpecialStripType();

  IMaterialLoaderType getPopupType();

  IMaterialLoaderType getIncentiveType();

  IMaterialLoaderType getNotificationType();

  void initialize(Context context);

  boolean checkInitConfig(Context context, JSONObject config);
}
