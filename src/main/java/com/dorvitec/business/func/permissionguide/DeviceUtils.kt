/*
 * Reads a string property by loading a class by name and invoking its one-argument String method
 * with the key through reflection. It returns an empty string when the reflective lookup or call
 * fails.
 */
package com.dorvitec.business.func.permissionguide

import com.`fun`.pocket.games.StringFog

import java.lang.reflect.InvocationTargetException

object DeviceUtils {
    fun getProperty(key: String): String {
        // Returned only when one of the four caught reflection exceptions occurs. Other
        // exceptions, such as a ClassCastException from the cast, propagate to the caller.
        val result = ""
        try {
            val systemProperties = Class.forName(StringFog.decrypt(""))
            val method = systemProperties.getDeclaredMethod(StringFog.decrypt(""), String::class.java)
            return method.invoke(systemProperties, key) as String
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        return result
    }
}
