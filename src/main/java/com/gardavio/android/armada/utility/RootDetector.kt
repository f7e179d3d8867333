package com.gardavio.android.armada.utility

import android.content.Context
import android.os.Build
import com.`fun`.pocket.games.StringFog
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

/**
 * Root（超级用户权限）检测工具类。
 *
 * 检测维度：
 * 1. Build.TAGS 是否包含特定标记
 * 2. 若干已知文件路径是否存在
 * 3. 执行一条命令后是否能读到输出
 */
object RootDetector {

    /**
     * 检测设备是否被 Root
     *
     * @param context 应用上下文，用于存放标记文件
     * @return true 表示设备可能已 Root
     */
    fun isRooted(context: Context): Boolean {
        return hasBuildTagMarker() || hasKnownFile() || commandReturnsOutput(context)
    }

    /**
     * 检测 Build.TAGS 是否包含特定标记
     */
    private fun hasBuildTagMarker(): Boolean {
        val tags =
            Build.TAGS
                ?: return false
        return tags.contains(StringFog.decrypt(""), ignoreCase = false)
    }

    /**
     * 检测若干已知文件路径中是否有存在的
     */
    private fun hasKnownFile(): Boolean {
        val paths =
            arrayOf(
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
                StringFog.decrypt(""),
            )
        for (path in paths) {
            if (File(path).exists()) return true
        }
        return false
    }

    /**
     * 执行一条命令并检查是否能读到一行输出。
     * 检测期间存在标记文件；若标记文件已存在则直接跳过检测。
     *
     * @return true 表示命令有输出
     */
    private fun commandReturnsOutput(context: Context): Boolean {
        val filesDir = context.filesDir
        val marker = File(filesDir, StringFog.decrypt(""))
        if (marker.exists()) return false

        try {
            marker.createNewFile()
        } catch (_: IOException) {
            return false
        }
        var process: Process? = null
        var canExecute = false
        try {
            process =
                Runtime.getRuntime().exec(
                    arrayOf(
                        StringFog.decrypt(""),
                        StringFog.decrypt(""),
                    ),
                )
            canExecute =
                BufferedReader(
                    InputStreamReader(process.inputStream),
                ).readLine() != null
        } catch (_: Throwable) {
            // 命令执行失败，忽略
        } finally {
            process?.let {
                try {
                    it.destroy()
                } catch (_: Throwable) {
                }
            }
            if (marker.exists()) {
                try {
                    marker.delete()
                } catch (_: Throwable) {
                }
            }
        }
        return canExecute
    }
}
