/*
 * An ArmadaViewCompat that adjusts its border from each material before the superclass binds that
 * material. Its MaterialViewBorderDelegate is created on first use and then reused for the life of
 * the view.
 */
package com.dorvitec.business.func.fluyt

import android.content.Context
import android.util.AttributeSet
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.compat.ArmadaViewCompat

class WKBaseFluytView : ArmadaViewCompat {
    /**
     * The field starts null and is filled on the first call, so later calls return the same
     * delegate.
     */
    fun getBorderDelegate(): MaterialViewBorderDelegate {
        if (mBorderDelegate == null) {
            mBorderDelegate = MaterialViewBorderDelegate()
        }
        return mBorderDelegate!!
    }

    private var mBorderDelegate: MaterialViewBorderDelegate? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun setMaterial(
        material: IEmbeddedMaterial,
        placementId: String,
        paintMaster: IArmada
    ): Boolean {
        // The border is adjusted before super.setMaterial runs, and stays adjusted even if super
        // then returns false.
        getBorderDelegate().adjustBorder(this, material)
        return super.setMaterial(material, placementId, paintMaster)
    }
}
