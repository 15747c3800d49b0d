/*
 * Checks the DisplayUtils opening-hour and price helpers against small JSON objects parsed from
 * strings.
 */
package ai.hera

import org.json.simple.JSONObject
import org.json.simple.JSONValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DisplayUtilsTest {
    private fun obj(json: String) = JSONValue.parse(json) as JSONObject
    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7, so today is 0 to 6, and (today + 1) % 7 is
     * tomorrow, wrapping from 6 to 0.
     */
    private val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1

    private fun daily(day: Int, from: Int, to: Int) =
            obj("{\"onEveryDay\":false,\"dailySchedules\":[{\"day\":$day,\"fromTime\":$from,\"toTime\":$to}]}")

    @Test
    fun openingHoursOfTodayAndWhetherOpenNow() {
        // Times are minutes after midnight: 540 shows as 9:00, 1200 as 20:00, 605 as 10:05 and
        // 1080 as 18:00. A schedule only for tomorrow gives an empty string.
        val everyDay = obj("{\"onEveryDay\":true,\"fromTime\":540,\"toTime\":1200,\"dailySchedules\":[]}")
        assertEquals("9:00 - 20:00", DisplayUtils.getTodayHours(everyDay))
        assertEquals("10:05 - 18:00", DisplayUtils.getTodayHours(daily(today, 605, 1080)))
        assertEquals("", DisplayUtils.getTodayHours(daily((today + 1) % 7, 605, 1080)))

        // 0 to 1439 spans the whole day, the reversed 1439 to 0 is never open, and an every-day
        // schedule needs no dailySchedules.
        assertTrue(DisplayUtils.isOpenNow(daily(today, 0, 1439)))
        assertFalse(DisplayUtils.isOpenNow(daily(today, 1439, 0)))
        assertFalse(DisplayUtils.isOpenNow(daily((today + 1) % 7, 0, 1439)))
        assertTrue(DisplayUtils.isOpenNow(obj("{\"onEveryDay\":true,\"fromTime\":0,\"toTime\":1439}")))
    }

    @Test
    fun pricesAndDynamicPriceDifference() {
        assertEquals("$ 9,000.00", DisplayUtils.formatPrice(obj("{\"value\":9000,\"currency\":\"USD\"}")))
        assertEquals("", DisplayUtils.formatPrice(obj("{\"currency\":\"USD\"}")))

        // A dynamic price counts as different when it is flagged, or when both values are present
        // and unequal.
        assertTrue(DisplayUtils.hasDynamicPriceDifference(obj("{\"hasDynamicPrice\":true}")))
        assertTrue(DisplayUtils.hasDynamicPriceDifference(obj("{\"price\":{\"value\":10},\"dynamicPrice\":{\"value\":8}}")))
        assertFalse(DisplayUtils.hasDynamicPriceDifference(obj("{\"price\":{\"value\":10},\"dynamicPrice\":{\"value\":10}}")))
        assertFalse(DisplayUtils.hasDynamicPriceDifference(obj("{\"price\":{\"value\":10}}")))
    }
}
