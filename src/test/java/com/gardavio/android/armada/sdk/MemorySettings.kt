package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.IMaterialSettings
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Collections

/**
 * Settings a host hands the armada at its start, kept in memory (the armada's own settings provider keeps nothing
 * under its hidden authority). Each setter stores its last argument under its name and the arguments before it, and
 * [writes] counts the calls of each setter; the armada's own threads call them too.
 */
class MemorySettings : InvocationHandler {
    val values: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())
    val writes: MutableMap<String, Int> = Collections.synchronizedMap(HashMap())
    val settings: IMaterialSettings = Proxy.newProxyInstance(
        IMaterialSettings::class.java.classLoader, arrayOf(IMaterialSettings::class.java), this
    ) as IMaterialSettings

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        val a = args?.toList() ?: emptyList()
        val name = method.name
        if (method.declaringClass == Any::class.java) {
            return if (name == "equals") proxy === a[0] else if (name == "hashCode") hashCode() else toString()
        }
        if (name == "clearArmadaConfig") return null
        if (name.startsWith("set") || name == "saveMaterialLife") {
            values[field(name) + a.dropLast(1)] = a.last()
            writes[name] = (writes[name] ?: 0) + 1
            return null
        }
        return values[field(name) + a] ?: when (method.returnType) {
            Int::class.javaPrimitiveType -> if (name == "getAllowPersonalizedMaterial") -1 else 0
            Long::class.javaPrimitiveType -> 0L
            else -> null
        }
    }

    private fun field(name: String) = when (name) {
        "getLastArmadaVersionCode" -> "ArmadaVersionCode"
        "getLastAliveTime" -> "AliveTime"
        "readMaterialLife", "saveMaterialLife" -> "MaterialLife"
        else -> name.substring(3)
    }
}
