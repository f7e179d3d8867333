package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IPopupMaterial

interface IPopupDisplay {

    fun showAsPopup(material: IPopupMaterial, style: String?)
}
