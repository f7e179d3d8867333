/*
 * Chooses which view elements a material receives, based on its loader. Groups can be stored by
 * loader log tag, by loader type, or as one override. applyElements looks them up in that order of
 * priority and passes the chosen group's elements and flag to the material. When none match,
 * loaders with one fixed type name get noneGroup and all others get allGroup.
 */
package com.gardavio.android.armada.core

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.loader.MaterialLoader

class MaterialElementRegistry {

    private val allGroup = ElementGroup(true, null)
    private val noneGroup = ElementGroup(false, null)

    private val groupsByType: HashMap<IMaterialLoaderType, ElementGroup> = HashMap()
    private val groupsByKey: HashMap<String, ElementGroup> = HashMap()

    private var overrideGroup: ElementGroup? = null

    fun setOverrideGroup(elements: List<MtrVElm>, custom: Boolean) {
        overrideGroup = ElementGroup(custom, elements)
    }

    fun setGroupForType(type: IMaterialLoaderType, elements: List<MtrVElm>, custom: Boolean) {
        ElementGroup(custom, elements).also {
            groupsByType[type] = it
        }
    }

    /**
     * The key is the loader's log tag, so loaders that share a tag share a group, and a later call
     * replaces an earlier one.
     */
    fun setGroupForKey(placementId: MaterialLoader, elements: List<MtrVElm>, custom: Boolean) {
        ElementGroup(custom, elements).also {
            groupsByKey[placementId.getLogTag()] = it
        }
    }

    fun applyElements(placementId: MaterialLoader, material: BaseMaterial) {
        findGroup(placementId)?.let {
            // The group's enabled flag is passed as the custom argument.
            material.onElementsLoaded(it.elements, it.enabled)
        }
    }

    /**
     * A tag match wins even when a group also exists for the loader's type, and the override is
     * used only when neither matches.
     */
    private fun findGroup(placementId: MaterialLoader): ElementGroup? {
        return when {
            groupsByKey.containsKey(placementId.getLogTag()) -> groupsByKey[placementId.getLogTag()]
            groupsByType.containsKey(placementId.loaderType2) -> groupsByType[placementId.loaderType2]
            overrideGroup != null -> overrideGroup
            placementId.loaderType2.getTypeName() == StringFog.decrypt("") -> noneGroup
            else -> allGroup
        }
    }

    /**
     * The list is filled only when enabled is false: a non-empty list is copied, and a null or
     * empty one gives every MtrVElm value. With enabled true the list stays empty, so allGroup
     * holds no elements and noneGroup holds all of them.
     */
    private inner class ElementGroup(var enabled: Boolean, list: List<MtrVElm>?) {

        var elements: ArrayList<MtrVElm> = ArrayList()

        init {
            if (!enabled) {
                if (!list.isNullOrEmpty()) {
                    elements.addAll(list)
                } else {
                    for (elm in MtrVElm.values()) {
                        elements.add(elm)
                    }
                }
            }
        }
    }
}
