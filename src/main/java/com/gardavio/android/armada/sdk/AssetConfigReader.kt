/*
 * Reads a bundled asset file into one string for the IConfigAssist contract: readConfig opens the
 * asset whose name comes from StringFog.decrypt, reads it line by line and returns the joined
 * text. Every IOException is printed and swallowed, so the caller gets null when the asset cannot
 * be opened or reading fails partway.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IConfigAssist
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class AssetConfigReader : IConfigAssist {

    override fun readConfig(context: Context): String? {
        var json: String? = null
        var `is`: InputStream? = null
        try {
            `is` = context.assets.open(StringFog.decrypt(""))
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (`is` != null) {
            var isReader: InputStreamReader? = null
            var reader: BufferedReader? = null

            try {
                isReader = InputStreamReader(`is`)
                reader = BufferedReader(isReader)
                val sb = StringBuffer()
                // Lines are appended with no separator, so the result holds no line breaks; for
                // example the lines {"a": and 1} become {"a":1}.
                var line = reader.readLine()
                while (line != null) {
                    sb.append(line)
                    line = reader.readLine()
                }
                json = sb.toString()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // The stream and both wrappers are closed each in its own try, so one failing
                // close does not skip the others.
                try {
                    `is`.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                if (isReader != null) {
                    try {
                        isReader.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        }
        return json
    }

}
