/*
 * Persists the SDK's material, function and switch configuration state as typed key/value pairs:
 * config blobs and their backups, per-index timestamps, request counters, error codes, version
 * codes and policy data. Every getter and setter forwards to one SettingsProviderClient, which
 * reaches storage through a content provider, so no values are held in fields here. Per-index and
 * per-pid entries share a base key and differ by a suffix. buildKey makes most suffixes, but a few
 * string entries append the index directly. A missing value comes back as the getter's default,
 * usually 0 or null. clearArmadaConfig is the one path that skips the client and edits the host's
 * SharedPreferences directly.
 */
package com.gardavio.android.armada.utility

import android.content.Context
import android.content.SharedPreferences
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaManager

/**
 * Keeps no values itself, so each call is a fresh query or insert through materialSettingsManager.
 * A getter returns what a setter wrote only if the provider stored it. A failed insert leaves the
 * old value in place and is only printed by the client.
 */
class ArmadaMaterialSettings(context: Context) : IMaterialSettings {

    companion object {
        /**
         * These are the switch states stored by setSwitch, and getSwitch falls back to SWITCH_OFF
         * when a slot has never been written.
         */
        const val SWITCH_OFF = 0
        const val SWITCH_ON = 1
        const val SWITCH_MODE_SECONDARY = 2
        const val SWITCH_MODE_TERTIARY = 3
        /**
         * The personalized-material flag has three states. NOT_SET (-1) is only the getter's
         * fallback, which lets callers tell a never-stored flag from an explicit DISALLOWED (0).
         */
        const val PERSONALIZED_MATERIAL_NOT_SET = -1
        const val PERSONALIZED_MATERIAL_DISALLOWED = 0
        const val PERSONALIZED_MATERIAL_ALLOWED = 1

        /**
         * Preference key names, each produced by StringFog.decrypt when the companion object is
         * first initialized. Several serve as base keys that later get an index or pid suffix.
         */
        private val MATERIAL_CONFIG_KEY = StringFog.decrypt("")
        private val BACKUP_MATERIAL_CONFIG_KEY = StringFog.decrypt("")
        private val FUNCTION_CONFIG_KEY = StringFog.decrypt("")
        private val BACKUP_FUNCTION_CONFIG_KEY = StringFog.decrypt("")
        private val COMMON_RES_CONFIG_KEY = StringFog.decrypt("")
        /**
         * This is the base of the per-index switch keys: buildKey adds the separator and the
         * index, so each switch slot is a separate Int entry.
         */
        private val SWITCH_KEY = StringFog.decrypt("")
        private val LAST_SWITCH_CONFIG_UPDATE_TIME_KEY =
            StringFog.decrypt("")
        private val SWITCH_CONFIG_LAST_REQUEST_TIME_KEY =
            StringFog.decrypt("")
        private val SWITCH_CONFIG_REQUEST_TIMES_KEY =
            StringFog.decrypt("")
        private val SWITCH_CONFIG_ERROR_CODE_KEY =
            StringFog.decrypt("")
        private val FUNCTION_CONFIG_UPDATE_TIME_KEY =
            StringFog.decrypt("")
        private val FUNCTION_CONFIG_LAST_REQUEST_TIME_KEY =
            StringFog.decrypt("")
        private val FUNCTION_CONFIG_REQUEST_TIMES_KEY =
            StringFog.decrypt("")
        private val FUNCTION_CONFIG_ERROR_CODE_KEY =
            StringFog.decrypt("")
        /**
         * Both version codes are kept as nullable strings, apart from the Int version stored under
         * ARMADA_VERSION_CODE_KEY.
         */
        private val LAST_VERSION_CODE_KEY =
            StringFog.decrypt("")
        private val CURRENT_VERSION_CODE_KEY =
            StringFog.decrypt("")
        private val SWITCH_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY =
            StringFog.decrypt("")
        private val SWITCH_CONFIG_VERSION_TIMESTAMP_KEY =
            StringFog.decrypt("")
        private val SWITCH_CONFIG_CONFIG_TIMESTAMP_KEY =
            StringFog.decrypt("")
        private val FUNCTION_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY =
            StringFog.decrypt("")
        private val FUNCTION_CONFIG_VERSION_TIMESTAMP_KEY =
            StringFog.decrypt("")
        private val FUNCTION_CONFIG_CONFIG_TIMESTAMP_KEY =
            StringFog.decrypt("")
        private val MATERIAL_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY =
            StringFog.decrypt("")
        private val MATERIAL_CONFIG_VERSION_TIMESTAMP_KEY =
            StringFog.decrypt("")
        private val MATERIAL_CONFIG_CONFIG_TIMESTAMP_KEY =
            StringFog.decrypt("")
        /**
         * This is the base key for per-index auto cache records, and like the function config keys
         * it gets the index appended with no separator.
         */
        private val AUTO_CACHE_RECORD_KEY =
            StringFog.decrypt("")
        private val ALLOW_PERSONALIZED_MATERIAL_KEY = StringFog.decrypt(
            ""
        )
        private val SWITCH_REFERRER_KEY = StringFog.decrypt("")
        private val ARMADA_VERSION_CODE_KEY =
            StringFog.decrypt("")

        /**
         * These keys hold material life, alive time, per-pid request data and policy data, and the
         * per-pid ones are suffixed by buildKey with the pid string.
         */
        private val MATERIAL_LIFE_KEY = StringFog.decrypt("")
        private val ALIVE_TIME_KEY = StringFog.decrypt("")
        private val LAST_REQUEST_TIME_KEY = StringFog.decrypt("")
        private val PLATFORM_REQUESTS_KEY = StringFog.decrypt("")
        private val POLICY_KEY = StringFog.decrypt("")
        private val POLICY_UPDATE_TIME_KEY = StringFog.decrypt("")
    }

    /**
     * All storage goes through this one gateway, so its error handling (print, then return the
     * default or skip the write) applies to every accessor below.
     */
    private val materialSettingsManager: SettingsProviderClient =
        SettingsProviderClient(context)

    override fun setCommonResConfig(config: String?) {
        materialSettingsManager.putString(COMMON_RES_CONFIG_KEY, config)
    }

    override fun getCommonResConfig(): String? {
        return materialSettingsManager.getString(COMMON_RES_CONFIG_KEY, null)
    }

    /**
     * Each slot is written on its own. For example, setSwitch(2, SWITCH_ON) stores 1 under
     * SWITCH_KEY + separator + "2" and leaves every other slot untouched.
     */
    override fun setSwitch(index: Int, value: Int) {
        materialSettingsManager.putInt(buildKey(SWITCH_KEY, index), value)
    }

    override fun getSwitch(index: Int): Int {
        return materialSettingsManager.getInt(buildKey(SWITCH_KEY, index), SWITCH_OFF)
    }

    override fun setLastSwitchConfigUpdateTime(time: Long) {
        materialSettingsManager.putLong(LAST_SWITCH_CONFIG_UPDATE_TIME_KEY, time)
    }

    /**
     * Returns 0 when nothing is stored, so 0 also means the switch config was never updated.
     */
    override fun getLastSwitchConfigUpdateTime(): Long {
        return materialSettingsManager.getLong(LAST_SWITCH_CONFIG_UPDATE_TIME_KEY, 0)
    }

    override fun setSwitchConfigLastRequestTime(time: Long) {
        materialSettingsManager.putLong(SWITCH_CONFIG_LAST_REQUEST_TIME_KEY, time)
    }

    override fun getSwitchConfigLastRequestTime(): Long {
        return materialSettingsManager.getLong(SWITCH_CONFIG_LAST_REQUEST_TIME_KEY, 0)
    }

    /**
     * The count is stored exactly as given, so any increment has to be done by the caller after
     * reading getSwitchConfigRequestTimes.
     */
    override fun setSwitchConfigRequestTimes(times: Int) {
        materialSettingsManager.putInt(SWITCH_CONFIG_REQUEST_TIMES_KEY, times)
    }

    override fun getSwitchConfigRequestTimes(): Int {
        return materialSettingsManager.getInt(SWITCH_CONFIG_REQUEST_TIMES_KEY, 0)
    }

    override fun setSwitchConfigErrorCode(configErrorCode: Int) {
        materialSettingsManager.putInt(SWITCH_CONFIG_ERROR_CODE_KEY, configErrorCode)
    }

    /**
     * Because 0 is both the fallback and a storable code, a stored 0 cannot be told apart from an
     * absent entry.
     */
    override fun getSwitchConfigErrorCode(): Int {
        return materialSettingsManager.getInt(SWITCH_CONFIG_ERROR_CODE_KEY, 0)
    }

    /**
     * Current and last version codes live under separate keys, so a caller can copy current into
     * last before overwriting current.
     */
    override fun setCurrentVersionCode(versionCode: String?) {
        materialSettingsManager.putString(CURRENT_VERSION_CODE_KEY, versionCode)
    }

    override fun getCurrentVersionCode(): String? {
        return materialSettingsManager.getString(CURRENT_VERSION_CODE_KEY, null)
    }

    override fun setLastVersionCode(versionCode: String?) {
        materialSettingsManager.putString(LAST_VERSION_CODE_KEY, versionCode)
    }

    override fun getLastVersionCode(): String? {
        return materialSettingsManager.getString(LAST_VERSION_CODE_KEY, null)
    }

    /**
     * Each switch config timestamp is a single value, while the function and material timestamps
     * below are kept per index.
     */
    override fun setSwitchConfigUpdateServerTimestamp(timestamp: Long) {
        materialSettingsManager.putLong(
            SWITCH_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY,
            timestamp
        )
    }

    override fun getSwitchConfigUpdateServerTimestamp(): Long {
        return materialSettingsManager.getLong(
            SWITCH_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY,
            0L
        )
    }

    override fun setSwitchConfigVersionTimestamp(timestamp: Long) {
        materialSettingsManager.putLong(SWITCH_CONFIG_VERSION_TIMESTAMP_KEY, timestamp)
    }

    override fun getSwitchConfigVersionTimestamp(): Long {
        return materialSettingsManager.getLong(SWITCH_CONFIG_VERSION_TIMESTAMP_KEY, 0L)
    }

    override fun setSwitchConfigConfigTimestamp(timestamp: Long) {
        materialSettingsManager.putLong(SWITCH_CONFIG_CONFIG_TIMESTAMP_KEY, timestamp)
    }

    override fun getSwitchConfigConfigTimestamp(): Long {
        return materialSettingsManager.getLong(SWITCH_CONFIG_CONFIG_TIMESTAMP_KEY, 0L)
    }

    /**
     * Each index maps to its own key through buildKey, so index 0 and index 1 never share a value,
     * and an index that was never written reads back as 0L.
     */
    override fun setFunctionConfigUpdateServerTimestamp(index: Int, timestamp: Long) {
        materialSettingsManager.putLong(
            buildKey(FUNCTION_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY, index),
            timestamp
        )
    }

    override fun getFunctionConfigUpdateServerTimestamp(index: Int): Long {
        return materialSettingsManager.getLong(
            buildKey(
                FUNCTION_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY,
                index
            ), 0L
        )
    }

    override fun setFunctionConfigVersionTimestamp(index: Int, timestamp: Long) {
        materialSettingsManager.putLong(
            buildKey(
                FUNCTION_CONFIG_VERSION_TIMESTAMP_KEY,
                index
            ), timestamp
        )
    }

    override fun getFunctionConfigVersionTimestamp(index: Int): Long {
        return materialSettingsManager.getLong(
            buildKey(
                FUNCTION_CONFIG_VERSION_TIMESTAMP_KEY,
                index
            ), 0L
        )
    }

    override fun setFunctionConfigConfigTimestamp(index: Int, timestamp: Long) {
        materialSettingsManager.putLong(
            buildKey(FUNCTION_CONFIG_CONFIG_TIMESTAMP_KEY, index),
            timestamp
        )
    }

    override fun getFunctionConfigConfigTimestamp(index: Int): Long {
        return materialSettingsManager.getLong(
            buildKey(
                FUNCTION_CONFIG_CONFIG_TIMESTAMP_KEY,
                index
            ), 0L
        )
    }

    override fun setMaterialConfigUpdateServerTimestamp(index: Int, timestamp: Long) {
        materialSettingsManager.putLong(
            buildKey(
                MATERIAL_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY,
                index
            ), timestamp
        )
    }

    override fun getMaterialConfigUpdateServerTimestamp(index: Int): Long {
        return materialSettingsManager.getLong(
            buildKey(
                MATERIAL_CONFIG_UPDATE_SERVER_TIMESTAMP_KEY,
                index
            ), 0L
        )
    }

    override fun setMaterialConfigVersionTimestamp(index: Int, timestamp: Long) {
        materialSettingsManager.putLong(
            buildKey(
                MATERIAL_CONFIG_VERSION_TIMESTAMP_KEY,
                index
            ), timestamp
        )
    }

    override fun getMaterialConfigVersionTimestamp(index: Int): Long {
        return materialSettingsManager.getLong(
            buildKey(
                MATERIAL_CONFIG_VERSION_TIMESTAMP_KEY,
                index
            ), 0L
        )
    }

    override fun setMaterialConfigConfigTimestamp(index: Int, timestamp: Long) {
        materialSettingsManager.putLong(
            buildKey(
                MATERIAL_CONFIG_CONFIG_TIMESTAMP_KEY,
                index
            ), timestamp
        )
    }

    override fun getMaterialConfigConfigTimestamp(index: Int): Long {
        return materialSettingsManager.getLong(
            buildKey(
                MATERIAL_CONFIG_CONFIG_TIMESTAMP_KEY,
                index
            ), 0L
        )
    }

    /**
     * The key is FUNCTION_CONFIG_KEY with the index appended directly, skipping buildKey's
     * separator, so index 3 gives base + "3". Switching this to buildKey would stop reading
     * configs already stored under the old form.
     */
    override fun setFunctionConfig(index: Int, config: String) {
        materialSettingsManager.putString("$FUNCTION_CONFIG_KEY$index", config)
    }

    override fun getFunctionConfig(index: Int): String? {
        return materialSettingsManager.getString("$FUNCTION_CONFIG_KEY$index", null)
    }

    /**
     * The backup has its own base key, so writing the primary config never overwrites it. It uses
     * the same direct-append key form as the primary.
     */
    override fun setBackupFunctionConfig(index: Int, config: String) {
        materialSettingsManager.putString("$BACKUP_FUNCTION_CONFIG_KEY$index", config)
    }

    override fun getBackupFunctionConfig(index: Int): String? {
        return materialSettingsManager.getString("$BACKUP_FUNCTION_CONFIG_KEY$index", null)
    }

    /**
     * Each index has its own update time entry, and a never-written index returns 0L.
     */
    override fun setFunctionConfigUpdateTime(index: Int, time: Long) {
        materialSettingsManager.putLong(
            buildKey(
                FUNCTION_CONFIG_UPDATE_TIME_KEY,
                index
            ), time
        )
    }

    override fun getFunctionConfigUpdateTime(index: Int): Long {
        return materialSettingsManager.getLong(
            buildKey(
                FUNCTION_CONFIG_UPDATE_TIME_KEY,
                index
            ), 0L
        )
    }

    override fun setFunctionConfigLastRequestTime(index: Int, time: Long) {
        materialSettingsManager.putLong(
            buildKey(
                FUNCTION_CONFIG_LAST_REQUEST_TIME_KEY,
                index
            ), time
        )
    }

    override fun getFunctionConfigLastRequestTime(index: Int): Long {
        return materialSettingsManager.getLong(
            buildKey(
                FUNCTION_CONFIG_LAST_REQUEST_TIME_KEY,
                index
            ), 0L
        )
    }

    /**
     * Each index has its own request counter, stored as given; callers read it, adjust it and
     * write it back.
     */
    override fun setFunctionConfigRequestTimes(index: Int, times: Int) {
        materialSettingsManager.putInt(
            buildKey(
                FUNCTION_CONFIG_REQUEST_TIMES_KEY,
                index
            ), times
        )
    }

    override fun getFunctionConfigRequestTimes(index: Int): Int {
        return materialSettingsManager.getInt(
            buildKey(
                FUNCTION_CONFIG_REQUEST_TIMES_KEY,
                index
            ), 0
        )
    }

    override fun setFunctionConfigErrorCode(index: Int, configErrorCode: Int) {
        materialSettingsManager.putInt(
            buildKey(FUNCTION_CONFIG_ERROR_CODE_KEY, index),
            configErrorCode
        )
    }

    override fun getFunctionConfigErrorCode(index: Int): Int {
        return materialSettingsManager.getInt(
            buildKey(FUNCTION_CONFIG_ERROR_CODE_KEY, index),
            0
        )
    }

    /**
     * Material configs use buildKey, unlike function configs. clearArmadaConfig matches these keys
     * by prefix when it wipes material entries.
     */
    override fun setMaterialConfig(index: Int, config: String) {
        materialSettingsManager.putString(buildKey(MATERIAL_CONFIG_KEY, index), config)
    }

    override fun getMaterialConfig(index: Int): String? {
        return materialSettingsManager.getString(buildKey(MATERIAL_CONFIG_KEY, index), null)
    }

    override fun setBackupMaterialConfig(index: Int, config: String) {
        materialSettingsManager.putString(
            buildKey(BACKUP_MATERIAL_CONFIG_KEY, index),
            config
        )
    }

    override fun getBackupMaterialConfig(index: Int): String? {
        return materialSettingsManager.getString(
            buildKey(BACKUP_MATERIAL_CONFIG_KEY, index),
            null
        )
    }

    /**
     * Records are keyed like function configs, with the index appended straight onto the base key
     * and no separator.
     */
    override fun setAutoCacheRecord(index: Int, record: String) {
        materialSettingsManager.putString("$AUTO_CACHE_RECORD_KEY$index", record)
    }

    override fun getAutoCacheRecord(index: Int): String? {
        return materialSettingsManager.getString("$AUTO_CACHE_RECORD_KEY$index", null)
    }

    /**
     * The argument is stored as the flag value under one fixed key and is not used to build the
     * key. getAllowPersonalizedMaterial returns -1 until this is first called.
     */
    override fun setAllowPersonalizedMaterial(index: Int) {
        materialSettingsManager.putInt(ALLOW_PERSONALIZED_MATERIAL_KEY, index)
    }

    override fun getAllowPersonalizedMaterial(): Int {
        return materialSettingsManager.getInt(ALLOW_PERSONALIZED_MATERIAL_KEY, PERSONALIZED_MATERIAL_NOT_SET)
    }

    override fun setSwitchReferrer(referrer: String?) {
        materialSettingsManager.putString(SWITCH_REFERRER_KEY, referrer)
    }

    override fun getSwitchReferrer(): String? {
        return materialSettingsManager.getString(SWITCH_REFERRER_KEY, null)
    }

    override fun setSwitchTransBack(transback: String?) {
    }

    override fun getSwitchTransBack(): String? {
        return null
    }

    /**
     * The getter and setter share one key, so getLastArmadaVersionCode returns whatever was last
     * written here, or 0 if nothing was.
     */
    override fun setArmadaVersionCode(code: Int) {
        materialSettingsManager.putInt(ARMADA_VERSION_CODE_KEY, code)
    }

    override fun getLastArmadaVersionCode(): Int {
        return materialSettingsManager.getInt(ARMADA_VERSION_CODE_KEY, 0)
    }

    // Removes every material config entry from the host's shared preferences.
    override fun clearArmadaConfig() {
        // Opens the host's preference file directly instead of going through the provider. It
        // returns without doing anything when the host context has not been set.
        val preferences: SharedPreferences? =
            ArmadaManager.sHostContext?.getSharedPreferences(StringFog.decrypt(""), Context.MODE_PRIVATE)
        preferences ?: return
        try {
            val all = preferences.all
            val removeKeys: MutableSet<String> = HashSet()
            // Keys are matched by prefix, so one pass catches every per-index material config
            // written through buildKey(MATERIAL_CONFIG_KEY, index).
            for (key in all.keys) {
                if (key.startsWith(MATERIAL_CONFIG_KEY)) {
                    removeKeys.add(key)
                }
            }
            // Removals are gathered in one editor and committed by apply at the end. If an
            // exception is thrown partway, none of the editor's removals take effect, but provider
            // writes already made in the loop stay.
            val editor = preferences.edit()
            for (key in removeKeys) {
                editor.remove(key)
                // also drops the value the settings provider keeps in memory
                materialSettingsManager.putString(key, null)
            }
            editor.apply()
        } catch (e: Exception) {
            // Failures are printed and swallowed, so the caller gets no signal when the clear is
            // incomplete.
            e.printStackTrace()
        }
    }

    override fun readMaterialLife(): String? {
        return materialSettingsManager.getString(MATERIAL_LIFE_KEY, null)
    }

    override fun saveMaterialLife(content: String) {
        materialSettingsManager.putString(MATERIAL_LIFE_KEY, content)
    }

    override fun setAliveTime(time: Long) {
        materialSettingsManager.putLong(ALIVE_TIME_KEY, time)
    }

    override fun getLastAliveTime(): Long {
        // Returns 0 when no alive time has been stored.
        return materialSettingsManager.getLong(ALIVE_TIME_KEY, 0)
    }

    override fun setLastRequestTime(pid: String, time: Long) {
        // Each pid gets its own entry. For example, setLastRequestTime("p1", t) stores t under
        // LAST_REQUEST_TIME_KEY + separator + "p1".
        materialSettingsManager.putLong(buildKey(LAST_REQUEST_TIME_KEY, pid), time)
    }

    override fun getLastRequestTime(pid: String): Long {
        return materialSettingsManager.getLong(buildKey(LAST_REQUEST_TIME_KEY, pid), 0)
    }

    override fun setPlatformRequests(pid: String, requests: String) {
        materialSettingsManager.putString(buildKey(PLATFORM_REQUESTS_KEY, pid), requests)
    }

    override fun getPlatformRequests(pid: String): String? {
        // This falls back to an empty string instead of null, so a caller checking for absence
        // must test for emptiness; getPolicy behaves the same way.
        return materialSettingsManager.getString(buildKey(PLATFORM_REQUESTS_KEY, pid), "")
    }

    override fun setPolicy(policy: String) {
        materialSettingsManager.putString(POLICY_KEY, policy)
    }

    override fun getPolicy(): String? {
        return materialSettingsManager.getString(POLICY_KEY, "")
    }

    override fun setPolicyUpdateTime(time: Long) {
        materialSettingsManager.putLong(POLICY_UPDATE_TIME_KEY, time)
    }

    override fun getPolicyUpdateTime(): Long {
        return materialSettingsManager.getLong(POLICY_UPDATE_TIME_KEY, 0)
    }

    // Appends each argument to the base key, each preceded by a separator.
    private fun buildKey(key: String, vararg args: Any): String {
        var sKey = key
        for (arg in args) {
            // The separator is decoded again on each iteration. buildKey(K, 2) yields K +
            // separator + "2", and with two args a and b the result is K + separator + a +
            // separator + b.
            sKey += StringFog.decrypt("") + arg.toString()
        }
        // With no args the loop never runs and the base key is returned unchanged.
        return sKey
    }
}
