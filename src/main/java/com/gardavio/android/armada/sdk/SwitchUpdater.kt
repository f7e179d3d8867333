/*
 * A Runnable that tells ArmadaManager to switch on every listed id and then switch off every
 * listed id, in list order.
 */
package com.gardavio.android.armada.sdk

import java.util.ArrayList

internal class SwitchUpdater (private val switchOnIds: ArrayList<Int>, private val switchOffIds: ArrayList<Int>): Runnable {
    override fun run() {
        switchOnIds.forEach {
            ArmadaManager.instance.onSwitchOn(it)
        }
        switchOffIds.forEach {
            ArmadaManager.instance.onSwitchOff(it)
        }
    }
}
