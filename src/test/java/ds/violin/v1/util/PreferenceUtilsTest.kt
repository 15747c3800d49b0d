/*
 * Checks that PreferenceUtils writes a value of each supported type through the app's editor and
 * reads it back when given a default of the same type. It also checks that an absent key gives the
 * default and that putting null removes a key.
 */
package ds.violin.v1.util

import ds.violin.v1.App
import ds.violin.v1.AppGlobals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class PreferenceUtilsTest {
    @Test
    fun valuesRoundTripThroughAppPreferences() {
        val prefs = AppGlobals.App.getPreferences()
        val values = linkedMapOf<String, Any>("b" to true, "i" to 7, "l" to 8L, "f" to 1.5f, "d" to 47.498417, "s" to "x",
                "m" to hashMapOf("p1" to 80L))
        val editor = AppGlobals.App.getEditor()
        for ((key, value) in values) PreferenceUtils.put(editor, key, value)
        editor.commit()

        // defaultFor gives each read a default of the stored value's type, and the key doubles as
        // the assertion message.
        for ((key, value) in values) assertEquals(key, value, PreferenceUtils.get(prefs, key, defaultFor(value)))
        // With zero tolerance, the double must come back exactly.
        assertEquals(47.498417, PreferenceUtils.getDouble(prefs, "d", 0.0)!!, 0.0)
        assertEquals("none", PreferenceUtils.get(prefs, "absent", "none"))

        // Putting null removes the key, so the default comes back.
        PreferenceUtils.put(prefs.edit(), "s", null).commit()
        assertEquals("gone", PreferenceUtils.get(prefs, "s", "gone"))
    }

    private fun defaultFor(value: Any): Any = when (value) {
        is Boolean -> false
        is Int -> 0
        is Long -> 0L
        is Float -> 0f
        is Double -> 0.0
        is String -> ""
        else -> HashMap<String, Long>()
    }
}
