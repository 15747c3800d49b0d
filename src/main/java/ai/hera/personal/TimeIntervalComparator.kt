package ai.hera.personal

import ai.hera.DisplayUtils
import org.json.simple.JSONObject as c_2
import java.util.Comparator

class TimeIntervalComparator : Comparator<c_2> {
    fun compareTime(lhs: c_2?, rhs: c_2?): Int {
        return try {
            // Gives 1 when lhs starts later, and -1 otherwise or when parsing fails.
            return if (DisplayUtils.parseIsoDate(lhs!!["fromTime"] as String).after(DisplayUtils.parseIsoDate(rhs!!["fromTime"] as String))) 1 else -1
        } catch (ex: Exception) {
            -1
        }
    }

    override fun compare(lhs: c_2?, rhs: c_2?): Int {
        return compareTime(lhs, rhs)
    }
}
