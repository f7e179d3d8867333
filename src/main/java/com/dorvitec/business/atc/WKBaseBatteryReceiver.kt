package com.dorvitec.business.atc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.wwkk

class WKBaseBatteryReceiver : BroadcastReceiver() {
    object BatteryHolder {

        var level = -1

        fun getBatteryLevel(): Int {
            if (level == -1) {
                val intent = wwkk.app().applicationContext.registerReceiver(
                        null,
                        IntentFilter(StringFog.decrypt(""))
                )
                if (intent != null) {
                    level = intent.getIntExtra(StringFog.decrypt(""), 0)
                }
            }
            return level
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            BatteryHolder.level = intent.getIntExtra(StringFog.decrypt(""), 0)
        }
    }
}
