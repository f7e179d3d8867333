package com.gardavio.android.armada.sdk.policy

import com.`fun`.pocket.games.StringFog

class PolicyData {

  class PolicyEntry {
    var time: Long = 0
    var value: Int = 0
    override fun toString(): String = "${value}/$time"
  }

  var lastTime: Long = 0
  var lastDayCount: Int = 0
  var exposureCount: Long = 0
  var level: Int = 0
  var version: Int = 0
  var values: List<PolicyEntry> = ArrayList()

  override fun toString(): String {
    var valuesString = StringFog.decrypt("")
    for (v in values) {
      valuesString += " ${v.value}/${v.time} "
    }
    valuesString += StringFog.decrypt("")
    return StringFog.decrypt("") + lastTime + StringFog.decrypt(
        ""
    ) + lastDayCount +
        "," + StringFog.decrypt("") + exposureCount +
        StringFog.decrypt("") + StringFog.decrypt("") + level + StringFog.decrypt(
        ""
    ) + version +
        "," + StringFog.decrypt("") + valuesString
  }
}
