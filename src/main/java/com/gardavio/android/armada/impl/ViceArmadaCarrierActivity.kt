/*
 * A carrier activity variant that, after the base onCreate, tags any existing session with this
 * class's simple name.
 */
package com.gardavio.android.armada.impl

import android.os.Bundle

class ViceArmadaCarrierActivity : ArmadaCarrierActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session?.setTag(ViceArmadaCarrierActivity::class.java.simpleName)
    }

}
