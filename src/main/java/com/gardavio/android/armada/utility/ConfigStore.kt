/*
 * Process-wide store of test settings, keyed mostly by an integer type. Flags set through the
 * setters are read back with getters that treat any type never set as false. Groups are appended
 * per type and kept in insertion order. State lives in the object's fields for the life of the
 * process, and there is no synchronization.
 */
package com.gardavio.android.armada.utility

import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.TestAutoCacheConfig

object ConfigStore {
    var skipConfigUpdating = false
    private val autoCacheEnabled: MutableMap<Int, Boolean> = HashMap()
    private val imagePreloadEnabled: MutableMap<Int, Boolean>  = HashMap()
    var multiClickRegion = false
    /**
     * Starts as an ArrayList filled in init with every MtrVElm value;
     * enableMultiClickRegion(elements) replaces it with the caller's list.
     */
    var multiClickElements: List<MtrVElm> = ArrayList()
    var serialLoadEnabled: HashMap<Int, Boolean> = HashMap()
    var groups: HashMap<Int, ArrayList<Group>> = HashMap()
    private val defaultPlacements: MutableMap<String, String> = HashMap()
    private var autoCacheConfigs: HashMap<Int, TestAutoCacheConfig> = HashMap()
    var headBidding = false

    /**
     * Returns the object itself.
     */
    val instance: ConfigStore
        get() = this

    /**
     * The cast holds because the initializer above is an ArrayList, so the list starts with every
     * element.
     */
    init {
        (multiClickElements as MutableList<MtrVElm>).addAll(MtrVElm.values().toList())
    }

    /**
     * JvmStatic lets Java code call this directly on ConfigStore.
     */
    @JvmStatic
    fun skipConfigUpdating(skip: Boolean) {
        skipConfigUpdating = skip
    }

    fun skipConfigUpdating(): Boolean = skipConfigUpdating

    fun getAutoCacheConfigs(): HashMap<Int, TestAutoCacheConfig> = autoCacheConfigs

    fun setAutoCacheEnabled(type: Int, enabled: Boolean) {
        autoCacheEnabled[type] = enabled
    }

    /**
     * An unset type reads as false.
     */
    fun getAutoCacheEnabled(type: Int): Boolean {
        return autoCacheEnabled[type] ?: false
    }

    fun enableMultiClickRegion() {
        multiClickRegion = true
    }


    fun enableMultiClickRegion(elements: List<MtrVElm>) {
        multiClickRegion = true
        multiClickElements = elements
    }

    fun setImagePreloadEnabled(type: Int, enabled: Boolean) {
        imagePreloadEnabled[type] = enabled
    }

    fun getImagePreloadEnabled(type: Int): Boolean {
        return imagePreloadEnabled[type] ?: false
    }

    @JvmStatic
    fun addGroup(type: Int, ids: Array<String?>, ratios: DoubleArray, priority: Int, preloadEnabled: Boolean, autoCache: Boolean, serial: Boolean) {
        val group = Group()
        // groups.size counts types already stored, not groups: a first group for type 1 gets
        // suffix 1, a second for type 1 gets 2, and a first for type 2 also gets 2.
        group.name = StringFog.decrypt("") + (groups.size + 1)
        group.ids = ids
        group.ratios = ratios
        group.autoCache = autoCache
        group.preloadEnabled = preloadEnabled
        group.priority = priority
        group.serial = serial
        // The first group for a type creates the list; later ones append, so list order is call
        // order.
        val current = groups[type]
        if (current == null) {
            val newGroup = ArrayList<Group>()
            newGroup.add(group)
            groups[type] = newGroup
        } else {
            current.add(group)
        }
    }

    /**
     * Returns the stored list itself, so later addGroup calls for the type appear in it; null if
     * none was added.
     */
    fun getGroup(type: Int): List<Group>? {
        return groups[type]
    }

    fun getGroups(type: Int): List<Group>? = getGroup(type)

    fun setSerialLoadEnabled(type: Int, enabled: Boolean) {
        serialLoadEnabled[type] = enabled
    }

    fun getSerialLoadEnabled(type: Int): Boolean {
        return serialLoadEnabled[type] ?: false
    }

    fun isSerialLoad(type: Int): Boolean = getSerialLoadEnabled(type)

    @JvmStatic
    fun setAutoCacheConfig(key: Int, config: TestAutoCacheConfig) {
        autoCacheConfigs[key] = config
    }

    @JvmStatic
    fun setDefaultPlacement(placement: String, newPlacement: String) {
        defaultPlacements[placement] = newPlacement
    }

    fun getDefaultPlacement(placement: String): String? {
        return defaultPlacements[placement]
    }

    /**
     * Null when placement is null or has no mapping.
     */
    fun getPlacementId(placement: String?): String? = placement?.let { getDefaultPlacement(it) }

    fun enableHeadBidding(enabled: Boolean) {
        headBidding = enabled
    }

    fun isHeadBiddingEnabled(): Boolean = headBidding

    /**
     * Plain holder filled by addGroup; the derived properties below present its fields under other
     * names.
     */
    class Group {
        var name: String? = null
        var ids: Array<String?>? = null
        var ratios: DoubleArray? = null
        var priority = 0
        var autoCache = false
        var preloadEnabled = false
        var serial = false

        /**
         * Null ids become empty strings, so the array has no nulls and keeps the length of ids;
         * null when ids is null.
         */
        val types: Array<String>?
            get() = ids?.map { it ?: "" }?.toTypedArray()

        val ecpms: DoubleArray?
            get() = ratios

        // local groups are never the backup of a placement
        val isBackup: Boolean
            get() = false

        /**
         * Only a positive priority counts; 0, the default, and negatives give false.
         */
        val followPriority: Boolean
            get() = priority > 0

        val autoRefill: Boolean
            get() = autoCache

        /**
         * The same constant for every group.
         */
        val timeout: Int
            get() = DEFAULT_TIMEOUT

        companion object {
            private const val DEFAULT_TIMEOUT = 3
        }
    }
}
