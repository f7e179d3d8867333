/*
 * Keeps process-wide lists of show, click and close listeners and passes each event on to them in
 * the order they were added. A notify call builds one ArmadaInfo from the material's placementId
 * and adSlot status. It then gives every listener of that kind the material plus the result of
 * info.copy(), rather than the instance it built.
 */
package com.gardavio.android.armada.sdk

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.core.BaseMaterial

object ListenerRegistry {
    /**
     * Adding the same listener twice keeps both entries, so it is notified twice. Remove drops
     * only the first match and returns false when the listener is absent.
     */
    private val showListeners = ArrayList<ShowListener>()

    private val clickListeners = ArrayList<ClickListener>()

    private val closeListeners = ArrayList<CloseListener>()

    fun notifyShow(baseMaterial: BaseMaterial) {
        val info = InfoFactory.createInfo(baseMaterial)
        showListeners.forEach {
            it.onShow(baseMaterial, info.copy())
        }
    }

    fun addShowListener(listener: ShowListener) {
        showListeners.add(listener)
    }

    fun removeShowListener(listener: ShowListener): Boolean {
        return showListeners.remove(listener)
    }

    fun notifyClick(baseMaterial: BaseMaterial) {
        val info = InfoFactory.createInfo(baseMaterial)
        clickListeners.forEach {
            it.onClick(baseMaterial, info.copy())
        }
    }

    fun addClickListener(listener: ClickListener) {
        clickListeners.add(listener)
    }

    fun removeClickListener(listener: ClickListener): Boolean {
        return clickListeners.remove(listener)
    }

    fun notifyClose(baseMaterial: BaseMaterial) {
        val info = InfoFactory.createInfo(baseMaterial)
        closeListeners.forEach {
            it.onClose(baseMaterial, info.copy())
        }
    }

    fun addCloseListener(listener: CloseListener) {
        closeListeners.add(listener)
    }

    fun removeCloseListener(listener: CloseListener): Boolean {
        return closeListeners.remove(listener)
    }

    interface ShowListener {
        fun onShow(material: BaseMaterial, info: ArmadaInfo)
    }

    interface ClickListener {
        fun onClick(material: BaseMaterial, info: ArmadaInfo)
    }

    interface CloseListener {
        fun onClose(material: BaseMaterial, info: ArmadaInfo)
    }

    object InfoFactory {
        /**
         * The label comes from placementId and the status from the slot's status as read at notify
         * time.
         */
        fun createInfo(baseMaterial: BaseMaterial): ArmadaInfo {
            return ArmadaInfo().also {
                it.label = baseMaterial.placementId
                it.status = baseMaterial.adSlot.status
            }
        }
    }
}
