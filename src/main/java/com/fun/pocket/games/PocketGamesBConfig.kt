/*
 * Takes every IBConfig member from DefaultBconfig by delegation, except the backup material
 * configs, which it builds from a JSON file read through ConfigManager.
 */
package com.`fun`.pocket.games

import com.dorvitec.business.base.DefaultBconfig
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.config.IBConfig
import com.google.gson.JsonParser

/**
 * 宿主配置：备用素材配置来自 assets，其余为默认值
 */
class PocketGamesBConfig : IBConfig by DefaultBconfig() {

    override fun getBackupMaterialConfigs(): HashMap<Int, String>? {
        val json = ConfigManager.getConfig(BACKUP_MATERIAL_CONFIGS_FILE) ?: return null
        val configs = HashMap<Int, String>()
        // Keys must be integer strings: {"3": {...}} maps 3 to that object's JSON text. A
        // non-numeric key makes toInt throw, and a non-object root makes asJsonObject throw.
        for ((id, config) in JsonParser.parseString(json).asJsonObject.entrySet()) {
            configs[id.toInt()] = config.toString()
        }
        return configs
    }

    companion object {
        private const val BACKUP_MATERIAL_CONFIGS_FILE = "backup_material_configs.json"
    }
}
