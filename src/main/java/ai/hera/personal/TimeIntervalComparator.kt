/*
 * Orders JSON intervals by the start time parsed from their "fromTime" string, falling back to
 * ranking by whether that string parses at all.
 */
package ai.hera.personal

import ai.hera.DisplayUtils
import org.json.simple.JSONObject
import java.util.Comparator

class TimeIntervalComparator : Comparator<JSONObject> {
    fun compareTime(lhs: JSONObject?, rhs: JSONObject?): Int {
        return try {
            // Orders by start time, equal starts giving 0; an interval whose start does not parse
            // comes first.
            return DisplayUtils.parseIsoDate(lhs!!["fromTime"] as String).compareTo(DisplayUtils.parseIsoDate(rhs!!["fromTime"] as String))
        } catch (ex: Exception) {
            // When parsing fails, false sorts before true: one unparsable side gives -1 or 1, and
            // two unparsable sides give 0.
            compareValues(parses(lhs), parses(rhs))
        }
    }

    private fun parses(interval: JSONObject?) = try {
        DisplayUtils.parseIsoDate(interval!!["fromTime"] as String)
        true
    } catch (ex: Exception) {
        false
    }

    override fun compare(lhs: JSONObject?, rhs: JSONObject?): Int {
        return compareTime(lhs, rhs)
    }
}
