/*
 * Helpers that turn JSON-backed values and clock readings into display text and small view
 * changes. Times are minutes since midnight: formatMinutes splits them into hours and minutes,
 * formatTime pads the minutes, and formatTimeRange joins two such times. getTodayHours and
 * isOpenNow read opening hours either as one range for every day or as per-weekday schedules. ISO
 * dates use GMT with a literal Z, and HTML links are rerouted to a callback.
 */
package ai.hera

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import ds.violin.util.formatCurrency
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object DisplayUtils {
/**
 * Returns minutes since local midnight; 14:05 gives 14*60+5 = 845, the unit isOpenNow compares
 * against.
 */
fun currentMinutes(): Int {
    val now = Date()
    val calendar = GregorianCalendar(TimeZone.getDefault())
    calendar.time = now
    return calendar.get(GregorianCalendar.HOUR_OF_DAY) * 60 +
            calendar.get(GregorianCalendar.MINUTE)
}

/**
 * getIdentifier returns 0 when the platform has no such dimension, so 0 is returned then.
 */
fun getStatusBarHeight(context: Context): Int {
    var result = 0
    val resourceId =
        context.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        result = context.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

fun formatTime(hours: Int, minutes: Int): String {
    // Only minutes are padded, so (9, 5) gives "9:05".
    val minutesText = minutes.toString().let { if (it.length == 1) "0$it" else it }
    return "$hours:$minutesText"
}

fun readEditTextValue(id: Int, rootView: View): String {
    return (rootView.findViewById<View>(id) as EditText).text.toString()
}

fun formatTimeRange(from: Long, to: Long): String {
    return "${formatMinutes(from)} - ${formatMinutes(to)}"
}

fun formatPrice(price: JSONObject): String {
    return try {
        // A missing key or wrong type throws and lands in the catch, which returns an empty
        // string.
        val value = price["value"] as Long
        val currency = price["currency"] as String
        // The text is split at the first index where the class of character (digit, dot or comma
        // versus anything else) changes from that of the first character. So "$12.50" becomes "$
        // 12.50" and "12,00€" becomes "12,00 €". If the class never changes, the text is
        // unchanged.
        val priceText = formatCurrency(value.toFloat(), currency)
        // Separate the currency symbol from the amount with a space
        val firstNumericChar = priceText[0].isDigit() || priceText[0] == '.' || priceText[0] == ','
        (0..priceText.length - 1).firstOrNull { i ->
            firstNumericChar != (priceText[i].isDigit() || priceText[i] == '.' || priceText[i] == ',')
        }?.let { index ->
            val first = priceText.substring(0, index)
            val second = priceText.substring(index)
            "$first $second"
        } ?: priceText
    } catch (ex: Throwable) {
        ""
    }

}

fun formatMinutes(minutes: Long?): String {
    return if (minutes == null) {
        ""
    } else {
        // Integer division and remainder: 605 gives 10 and 5, so "10:05".
        val hours = minutes / 60
        val minutes = minutes % 60
        formatTime(hours.toInt(), minutes.toInt())
    }
}

fun formatIsoDate(date: Date): String {
    // The time is converted to GMT before the literal Z is written, so the Z is accurate.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    dateFormat.timeZone = TimeZone.getTimeZone("GMT")
    return dateFormat.format(date)
}

fun parseIsoDate(date: String): Date {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    dateFormat.timeZone = TimeZone.getTimeZone("GMT")
    return dateFormat.parse(date)
}

fun setHtmlTextWithLinks(text: TextView, html: String, onClick: (String) -> Unit) {
    val htmlText = Html.fromHtml(html)
    val builder = SpannableStringBuilder(htmlText)
    // Each URLSpan is swapped for a ClickableSpan with the same range and flags, so a tap passes
    // the URL to onClick.
    builder.getSpans(0, htmlText.length, URLSpan::class.java).forEach {
        val urlStart = builder.getSpanStart(it)
        val urlEnd = builder.getSpanEnd(it)
        val urlFlags = builder.getSpanFlags(it)
        val urlClickSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                onClick(it.url)
            }
        }
        builder.setSpan(urlClickSpan, urlStart, urlEnd, urlFlags)
        builder.removeSpan(it)
    }
    text.text = builder
}

fun hasDynamicPriceDifference(resultModel: JSONObject): Boolean {
    // An explicit flag wins. Otherwise only the two value fields are compared, and an empty
    // dynamicPrice object counts as no difference.
    if (resultModel["hasDynamicPrice"] == true) {
        return true
    }

    if (resultModel["price"] == null || resultModel["dynamicPrice"] == null) {
        return false
    }

    if (resultModel["dynamicPrice"] !is JSONObject) {
        return false
    }

    val dynamicPrice = resultModel["dynamicPrice"] as JSONObject
    return dynamicPrice.size > 0 && dynamicPrice["value"] != (resultModel["price"] as JSONObject)["value"]
}

fun getTodayHours(openingHours: JSONObject): String {
    val onEveryDay = openingHours["onEveryDay"] as Boolean
    if (!onEveryDay) {
        val calendar = GregorianCalendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // DAY_OF_WEEK is 1 for Sunday, so this maps Sunday to 0 through Saturday to 6. It is
        // compared as a Long because json-simple parses integers as Long.
        val weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1
        // When no schedule has today's day, the result is an empty string.
        val openingHoursForDay = (openingHours["dailySchedules"] as JSONArray)
            .firstOrNull { (it as JSONObject)["day"] == weekDay.toLong() } as? JSONObject ?: return ""
        return formatTimeRange(openingHoursForDay["fromTime"] as Long, openingHoursForDay["toTime"] as Long)
    }
    return formatTimeRange(openingHours["fromTime"] as Long, openingHours["toTime"] as Long)
}

fun isOpenNow(openingHours: JSONObject): Boolean {
    val currentTime = currentMinutes()
    val onEveryDay = openingHours["onEveryDay"] as Boolean
    if (!onEveryDay) {
        val calendar = GregorianCalendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1
        val openingHoursForDay = (openingHours["dailySchedules"] as JSONArray)
            .firstOrNull { (it as JSONObject)["day"] == weekDay.toLong() } as? JSONObject ?: return false
        // Both ends are inclusive, so a 540–1020 range counts 17:00 as open.
        return (openingHoursForDay["fromTime"] as Long) <= currentTime && (openingHoursForDay["toTime"] as Long) >= currentTime
    }
    return (openingHours["fromTime"] as Long) <= currentTime && (openingHours["toTime"] as Long) >= currentTime
}
}
