/*
 * Holds a mutable, nullable exit popup material, shows one from a MaterialBean, and has init,
 * create and destroy calls.
 */
package com.dorvitec.business.func.global

import com.gardavio.android.armada.api.IPopupMaterial
import com.dorvitec.business.base.AccountConfig

interface GlobalManager {

    var exitMaterial: IPopupMaterial?

    fun exitMaterialShow(exitMaterialBean: AccountConfig.MaterialBean)

    fun init()

    fun create()

    fun destroy()
}
