/*
 * Keeps typed values in one private SharedPreferences file named by mFileName, opened from
 * Fluyt.hostContext on first use and then cached. Every getter falls back to the caller's default
 * when the file can't be opened or the read throws. Every setter and removeKey does nothing when
 * the file is unavailable and swallows write errors, so callers never see a failure. The add
 * helpers are built on the plain getters and setters.
 */
package com.android.fluyt.utils

import android.content.Context
import android.content.SharedPreferences
import com.android.fluyt.sdk.Fluyt

class SharedPreferenceHelper(private val mFileName: String) {
    private var mPreferences: SharedPreferences? = null
    /**
     * Opens the file lazily and caches it. While hostContext is null, the cache stays null, so
     * each later access tries again until a context appears.
     */
    private val preferences: SharedPreferences?
        get() {
            if (mPreferences == null) {
                try {
                    val context = Fluyt.hostContext
                    if (context != null) {
                        // MODE_PRIVATE limits the file to the calling app. The same mFileName
                        // always maps to the same file.
                        mPreferences = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE)
                    }
                } catch (e: Exception) {
                    // A failure here leaves mPreferences null, so callers get their defaults and
                    // the next access retries.
                    e.printStackTrace()
                }
            }
            return mPreferences
        }

    @JvmOverloads
    fun getLong(key: String, defValue: Long = 0): Long {
        var ret = defValue
        val sharedPreferences = preferences
        if (sharedPreferences != null) {
            try {
                // SharedPreferences throws ClassCastException when the key holds another type. The
                // catch then leaves ret at defValue, so a mismatched key reads like a missing one.
                ret = sharedPreferences.getLong(key, defValue)
            } catch (e: Exception) {
                //不再做提示
            }
        }
        return ret
    }

    fun setLong(key: String, value: Long) {
        val preferences = preferences
        if (preferences != null) {
            try {
                // apply() updates the in-memory map at once and writes to disk in the background,
                // so there is no result to check here.
                preferences.edit().putLong(key, value).apply()
            } catch (ignore: java.lang.Exception) {
                //不再做提示
            }
        }
    }

    fun addLong(key: String, value: Long) {
        // A missing key reads as 0, so adding 3 to an absent key stores 3, and adding 3 to a
        // stored 5 stores 8. The read and the write are separate calls with no lock between them.
        setLong(key, getLong(key) + value)
    }

    @JvmOverloads
    fun getInt(key: String, defValue: Int = 0): Int {
        var ret = defValue
        val sharedPreferences = preferences
        if (sharedPreferences != null) {
            try {
                ret = sharedPreferences.getInt(key, defValue)
            } catch (e: Exception) {
                //不再做提示
            }
        }
        return ret
    }

    fun setInt(key: String, value: Int) {
        val preferences = preferences
        if (preferences != null) {
            try {
                preferences.edit().putInt(key, value).apply()
            } catch (ignore: java.lang.Exception) {
                //不再做提示
            }
        }
    }

    fun addInt(key: String, value: Int) {
        // Int addition wraps on overflow: a stored Int.MAX_VALUE plus 1 is saved as Int.MIN_VALUE.
        setInt(key, getInt(key) + value)
    }

    @JvmOverloads
    fun getFloat(key: String, defValue: Float = 0f): Float {
        var ret = defValue
        val sharedPreferences = preferences
        if (sharedPreferences != null) {
            try {
                ret = sharedPreferences.getFloat(key, defValue)
            } catch (e: Exception) {
                //不再做提示
            }
        }
        return ret
    }

    fun setFloat(key: String, value: Float) {
        val preferences = preferences
        if (preferences != null) {
            try {
                preferences.edit().putFloat(key, value).apply()
            } catch (ignore: java.lang.Exception) {
                //不再做提示
            }
        }
    }

    @JvmOverloads
    fun getString(key: String, defValue: String = ""): String? {
        var ret: String? = defValue
        val sharedPreferences = preferences
        if (sharedPreferences != null) {
            try {
                ret = sharedPreferences.getString(key, defValue)
            } catch (e: Exception) {
                //不再做提示
            }
        }
        return ret
    }

    fun setString(key: String, value: String) {
        val preferences = preferences
        if (preferences != null) {
            try {
                preferences.edit().putString(key, value).apply()
            } catch (ignore: java.lang.Exception) {
                //不再做提示
            }
        }
    }

    @JvmOverloads
    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        var ret = defValue
        val sharedPreferences = preferences
        if (sharedPreferences != null) {
            try {
                ret = sharedPreferences.getBoolean(key, defValue)
            } catch (e: Exception) {
                //不再做提示
            }
        }
        return ret
    }

    fun setBoolean(key: String, value: Boolean) {
        val preferences = preferences
        if (preferences != null) {
            try {
                preferences.edit().putBoolean(key, value).apply()
            } catch (ignore: java.lang.Exception) {
                //不再做提示
            }
        }
    }

    fun removeKey(key: String) {
        val preferences = preferences
        if (preferences != null) {
            try {
                // After removal, each getter returns its caller's default for this key.
                preferences.edit().remove(key).apply()
            } catch (ignore: java.lang.Exception) {
                //不再做提示
            }
        }
    }
}
