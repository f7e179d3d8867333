/*
 * Attaches an EmbeddedMaterialImpl to a host view. bind first unregisters any earlier view and
 * logs its inputs in debug mode. It then stops a Button CTA from taking clicks, registers the view
 * with the impl and tags it. unbind only unregisters the view.
 */
package com.gardavio.android.armada.core

import android.content.Context
import android.view.View
import android.widget.Button
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.utility.ArmadaLog

class EmbeddedMaterialBinder(private val material: EmbeddedMaterialImpl) {

    /**
     * bind resets this to null and never stores the view, so it stays null here.
     */
    protected var boundView: View? = null

    fun bind(context: Context,
             view: View,
             tmpl: TemplateBase?,
             elements: List<MtrVElm>) {
        unbind()

        if (ArmadaManager.sDebugMode) {
            ArmadaLog.info(
                LOG_TAG,
                StringFog.decrypt("") + context + StringFog.decrypt("") + view + StringFog.decrypt("") + tmpl + StringFog.decrypt("") + elements
            )
        }

        this.boundView = null

        // Only a CTA that is a Button is made non-clickable, so the button does not consume taps
        // itself. A null template, a missing CTA view or a non-Button view is left as it is.
        tmpl?.getCTAView(view)?.takeIf { it is Button }?.isClickable = false

        registerView(context, view)
        view.tag = StringFog.decrypt("")
    }

    private fun registerView(context: Context,
                             view: View): Boolean {
        // bind ignores the Boolean this returns.
        return material.registerView(context, view)
    }

    fun unbind() {
        this.material.unRegisterView()
    }

    companion object {
        private var LOG_TAG = StringFog.decrypt("")
    }
}
