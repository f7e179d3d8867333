package com.android.fluyt.sdk

import com.gardavio.android.armada.api.MtrVElm

/**
 * Clickable views set before the armada is plugged in; replayed by [Fluyt.pluginArmada].
 */
class ArmadaClickInfo {
    var adSpace: Int = 0
    var loaderType: String? = null
    var elements: List<MtrVElm>? = null
    var canClickWholeView: Boolean = false
}
