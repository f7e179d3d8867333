package com.gardavio.android.armada.sdk.policy

import android.content.ContentValues

import com.`fun`.pocket.games.StringFog

class PolicyRow(
  val policyPath: String,
  val tableName: String,
  val dayInCount: Int,
  val strategy: String,
  val dayInTime: Long
) {
  fun toCVs(): ContentValues {
    val cv = ContentValues()
    cv.put(COLUMN_POLICY_PATH, policyPath)
    cv.put(COLUMN_TABLE_NAME, tableName)
    cv.put(COLUMN_DAY_IN_COUNT, dayInCount)
    cv.put(COLUMN_STRATEGY, strategy)
    cv.put(COLUMN_DAY_IN_TIME, dayInTime)
    return cv
  }

  companion object {
    @JvmField
    val COLUMN_POLICY_PATH = StringFog.decrypt("")
    @JvmField
    val COLUMN_TABLE_NAME = StringFog.decrypt("")
    @JvmField
    val COLUMN_DAY_IN_COUNT = StringFog.decrypt("")
    @JvmField
    val COLUMN_STRATEGY = StringFog.decrypt("")
    @JvmField
    val COLUMN_DAY_IN_TIME = StringFog.decrypt("")
  }
}
