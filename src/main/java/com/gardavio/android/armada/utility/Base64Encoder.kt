/*
 * Encodes a string's UTF-8 bytes as standard Base64 text, with '=' padding at the end. encode
 * turns the string into bytes, base64Encode maps each 3-byte block to up to four alphabet
 * characters, and the ASCII result is read back as a String.
 */
package com.gardavio.android.armada.utility

import java.io.ByteArrayOutputStream
import kotlin.text.Charsets

object Base64Encoder {
    /**
     * Returns the object itself, so every access yields the same singleton.
     */
    val instance: Base64Encoder
        get() = this

    fun encode(src: String): String {
        val input = src.toByteArray(Charsets.UTF_8)
        val output = base64Encode(input)

        return String(output,Charsets.UTF_8)
    }

    private fun base64Encode(`in`: ByteArray): ByteArray {
        // The 64 symbols in order, so a 6-bit value is used directly as the index.
        val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9') + '+' + '/'

        val charArray = chars.toCharArray()
        val baos = ByteArrayOutputStream()

        var ch: Int
        var inbuff: Int
        var padSize = 0
        var i = 0
        while (i < `in`.size) {
            // For "M" (0x4D), ch is 0x4D0000 and padSize becomes 2, so 'T' (19) and 'Q' (16) are
            // written, then "==".
            ch = ((`in`[i].toInt() and 0xff) shl 16) and 0xffffff
            if (i + 1 < `in`.size) {
                ch = ch or ((`in`[i + 1].toInt() and 0xff) shl 8)
            } else {
                ++padSize
            }
            if (i + 2 < `in`.size) {
                ch = ch or (`in`[i + 2].toInt() and 0xff)
            } else {
                ++padSize
            }
            // Emit one output character per 6-bit group of the 24-bit block.
            var j = 0
            while (j < 4 - padSize) {
                inbuff = ch and 0xfc0000 shr 18
                baos.write(charArray[inbuff].toInt())
                ch = ch shl 6
                j++
            }
            i += 3
        }
        i = 0
        while (i < padSize) {
            baos.write('='.toInt())
            i++
        }
        return baos.toByteArray()
    }
}
