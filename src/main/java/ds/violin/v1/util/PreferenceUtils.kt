/*
 * get chooses the getter from the default's type, so a key must be read with a default of the type
 * it was written with; e.g. a Double written by put and read with an Int default calls getInt on a
 * stored long, which fails. put returns the editor it was given for chaining and never commits or
 * applies.
 */
package ds.violin.v1.util

import android.content.SharedPreferences
import android.util.Base64
import ds.violin.util.deserialize
import ds.violin.util.serialize

/**
 * Typed preference access: the type follows the default (get) or the value (put). Other values
 * are stored as Base64 of their serialized form; doubles as their raw long bits.
 */
object PreferenceUtils {
    @JvmStatic
    fun get(prefs: SharedPreferences, key: String, defaultValue: Any?): Any? {
        // A missing key returns the default before any typed getter runs.
        if (!prefs.contains(key)) return defaultValue
        return when (defaultValue) {
            is Boolean -> prefs.getBoolean(key, defaultValue)
            is Int -> prefs.getInt(key, defaultValue)
            is Long -> prefs.getLong(key, defaultValue)
            is Float -> prefs.getFloat(key, defaultValue)
            is Double -> getDouble(prefs, key, defaultValue)
            is String -> prefs.getString(key, defaultValue)
            else -> prefs.getString(key, null)?.let { deserialize(Base64.decode(it, Base64.DEFAULT)) } ?: defaultValue
        }
    }

    @JvmStatic
    fun put(editor: SharedPreferences.Editor, key: String, value: Any?): SharedPreferences.Editor = when (value) {
        // A null value removes the key, so a later get returns the caller's default.
        null -> editor.remove(key)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is Double -> putDouble(editor, key, value)
        is String -> editor.putString(key, value)
        else -> serialize(value)?.let { editor.putString(key, Base64.encodeToString(it, Base64.NO_WRAP)) } ?: editor
    }

    @JvmStatic
    fun getDouble(prefs: SharedPreferences, key: String, defaultValue: Double?): Double? =
            if (prefs.contains(key)) java.lang.Double.longBitsToDouble(prefs.getLong(key, 0)) else defaultValue

    /**
     * Raw bits keep -0.0 apart from 0.0, and getDouble reverses them exactly.
     */
    @JvmStatic
    fun putDouble(editor: SharedPreferences.Editor, key: String, value: Double): SharedPreferences.Editor =
            editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
}
