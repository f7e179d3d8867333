/*
 * Singleton MaterialTracker for the enter material, with its data path set once on first access.
 */
package com.dorvitec.business.func.material.enter

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.MaterialTracker

object EnterMaterialTracker : MaterialTracker() {

    init {
        setDataPath(StringFog.decrypt(""))
    }
}
