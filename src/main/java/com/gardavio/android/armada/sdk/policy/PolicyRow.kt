/*
 * Carries one policy row's values and turns them into ContentValues keyed by the column names in
 * the companion, the form a ContentProvider's insert and update take.
 */
package com.gardavio.android.armada.sdk.policy

import android.content.ContentValues

import com.`fun`.pocket.games.StringFog

class PolicyRow(
  val path: String,
  val table: String,
  val count: Int,
  val value: String,
  val time: Long
) {
  /**
   * Puts all five fields, so an insert fills every column named below; count goes in as Int and
   * time as Long.
   */
  fun toContentValues(): ContentValues {
    val cv = ContentValues()
    cv.put(COLUMN_POLICY_PATH, path)
    cv.put(COLUMN_TABLE_NAME, table)
    cv.put(COLUMN_DAY_IN_COUNT, count)
    cv.put(COLUMN_STRATEGY, value)
    cv.put(COLUMN_DAY_IN_TIME, time)
    return cv
  }

  /**
   * Column names are computed once when the class loads and are exposed as static Java fields
   * through JvmField.
   */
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
