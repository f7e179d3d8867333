/*
 * Holds one policy record as plain mutable fields plus a list of weighted, timestamped entries,
 * and builds a one-line text summary of them in toString.
 */
package com.gardavio.android.armada.sdk.policy

import com.`fun`.pocket.games.StringFog

class PolicyData {

  class PolicyEntry {
    var timestamp: Long = 0
    var weight: Int = 0
    /**
     * Gives weight then timestamp, so weight 3 and timestamp 1000 give 3/1000.
     */
    override fun toString(): String = "${weight}/$timestamp"
  }

  var timestamp: Long = 0
  var count: Int = 0
  var expireTime: Long = 0
  var level: Int = 0
  var version: Int = 0
  var entries: MutableList<PolicyEntry> = ArrayList()

  override fun toString(): String {
    var valuesString = StringFog.decrypt("")
    // Entries are added in list order, each with a space on both sides; an empty list adds nothing
    // between the fixed prefix and suffix.
    for (v in entries) {
      valuesString += " ${v.weight}/${v.timestamp} "
    }
    valuesString += StringFog.decrypt("")
    return StringFog.decrypt("") + timestamp + StringFog.decrypt(
        ""
    ) + count +
        "," + StringFog.decrypt("") + expireTime +
        StringFog.decrypt("") + StringFog.decrypt("") + level + StringFog.decrypt(
        ""
    ) + version +
        "," + StringFog.decrypt("") + valuesString
  }
}
