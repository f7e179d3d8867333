/*
 * Collects consent values and flags for each platform and reports them through the initializer's
 * data collector. A flag is reported whenever it changes. A summary is sent once every required
 * platform has a value, and it holds the region, the personalization setting and all stored
 * values.
 */
package com.gardavio.android.armada.impl

import com.`fun`.pocket.games.StringFog

object GdprRecorder {
  @JvmField val instance = this
  //这些平台的数据都记录后才提交汇总数据
  private val requiredPlatforms = arrayOf(PLF.am, PLF.mp)
  private val consentValues = HashMap<String, Any?>()
  private val consentFlags = HashMap<String, Boolean>()
  fun recordConsent(plf: PLF, o: Any?) {
    if (null == o) {
      return
    }
    // Only the first non-null value per platform is kept, so once the required platforms are
    // complete, each further new platform triggers another summary.
    if (consentValues.containsKey(plf.platformName)) {
      return
    }
    consentValues[plf.platformName] = o
    for (p in requiredPlatforms) {
      if (!consentValues.containsKey(p.platformName)) {
        return
      }
    }
    //若消息提交条件完毕, 提交汇总数据
    val result: MutableMap<String, Any> = HashMap()
    //===地区变量===
    val ut = ArmadaInitializer.sUtility
    val regionCode = ut?.getServerRegion()
    if (null != regionCode) {
      result[StringFog.decrypt("")] = regionCode
    }
    val armada = ArmadaInitializer.sArmada
    val ipvalue = armada?.allowPersonalizedMaterial()
    if (null != ipvalue) {
      result[StringFog.decrypt("")] = ipvalue
    }

    for (key in consentValues.keys) {
      val value = consentValues[key]
      if (null != value) {
        // Each value is stored under a fixed prefix plus the platform name.
        result[StringFog.decrypt("") + key] = value
      }
    }

    val rcorder = ArmadaInitializer.sDataCollect
    rcorder?.recordGdprData(StringFog.decrypt(""), result)
  }

  fun recordConsentFlag(plf: PLF, deflay: Boolean) {
    // A flag is reported only when it is new for the platform or differs from the stored flag.
    if (consentFlags.containsKey(plf.platformName) && consentFlags[plf.platformName] == deflay) {
      return
    }

    consentFlags[plf.platformName] = deflay

    val result: MutableMap<String, Any> = HashMap()

    result[StringFog.decrypt("")] = plf.platformName
    result[StringFog.decrypt("")] = deflay

    val rcorder = ArmadaInitializer.sDataCollect
    rcorder?.recordGdprData(StringFog.decrypt(""), result)

  }
}
