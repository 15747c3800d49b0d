/*
 * Provides standalone helpers for Java serialization to and from byte arrays, number and currency
 * formatting, long centered toasts, and showing or hiding the soft keyboard. They share no state,
 * and most catch their own failures, returning null or a plain string fallback, or only logging.
 */
package ds.violin.util

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import ds.violin.v1.AppGlobals.App
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.text.NumberFormat
import java.util.Currency

private val DEFAULT_CODE = 21345
/**
 * This method will convert the bytes into an object
 */
fun deserialize(b: ByteArray): Serializable? {
    // Stream or class-lookup failures print a stack trace and fall through to return null.
    try {
        val opt = ObjectInputStream(ByteArrayInputStream(b))
        val obj = opt.readObject()
        opt.close()
        return obj as Serializable
    } catch (e: ClassNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return null
}

fun serialize(o: Any): ByteArray? {
    val out = ByteArrayOutputStream()
    // An object graph that cannot be serialized raises NotSerializableException, an IOException,
    // so it yields null instead of bytes.
    try {
        val os = ObjectOutputStream(out)
        os.writeObject(o)
        os.close()
        return out.toByteArray()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return null
}

fun formatCurrency(cost: Float, currency: String): String {
    // Fallback used when the currency code is unknown or formatting fails, e.g. cost 9.5 with
    // "XYZ" gives "9.5XYZ" with no separator.
    val toString = StringBuilder(cost.toString())
            .append(currency)
            .toString()
    try {
        val instance = Currency.getInstance(currency)
        val format = NumberFormat.getCurrencyInstance(App.context.resources.configuration.locale)
        format.currency = instance
        // Fraction digits are pinned to the currency's default in the app's configured locale, so
        // for USD (2 digits) 3.456 formats as 3.46.
        val minus = instance.defaultFractionDigits
        format.minimumFractionDigits = minus
        format.maximumFractionDigits = minus
        return format.format(cost)
    } catch (e: Throwable) {
    }
    return toString
}

fun formatNumber(number: Any, fractionDigits: Int): String {
    // Uses the JVM default locale, not the app configuration; e.g. 1234.5 with 2 digits gives
    // 1,234.50 in an English locale.
    val format = NumberFormat.getNumberInstance()
    format.minimumFractionDigits = fractionDigits
    format.maximumFractionDigits = fractionDigits
    return format.format(number)
}

fun formatCurrency(number: Any, currency: String): String {
    // An unrecognized currency code makes Currency.getInstance throw, and the raw number string is
    // returned.
    try {
        val instance = Currency.getInstance(currency)
        return formatCurrency(number, instance)
    } catch (e: Exception) {
        return number.toString()
    }

}

fun formatCurrency(number: Any, currency: Currency): String {
    return formatCurrency(number, currency, currency.defaultFractionDigits)
}

fun formatCurrency(number: Any, currency: Currency, fractionDigits: Int): String {
    val format = NumberFormat.getCurrencyInstance()
    try {
        format.currency = currency
        format.minimumFractionDigits = fractionDigits
        format.maximumFractionDigits = fractionDigits
        return format.format(number)
    } catch (e: Exception) {
        return number.toString()
    }

}

fun showToast(context: Context, msg: String) {
    try {

        val makeText = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        // Assumes the toast's default view is a ViewGroup whose first child is the TextView, so
        // the text can be centered; if either cast fails, the toast is only logged, not shown.
        val v = makeText.view as ViewGroup
        val tv = v.getChildAt(0) as TextView
        tv.gravity = Gravity.CENTER
        makeText.show()
    } catch (ex: Exception) {
        Logger.logException(ex)
    }

}

/**
 * Same as the String overload, but msg is a string resource id.
 */
fun showToast(context: Context, msg: Int) {
    try {

        val makeText = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        val v = makeText.view as ViewGroup
        val tv = v.getChildAt(0) as TextView
        tv.gravity = Gravity.CENTER
        makeText.show()
    } catch (ex: Exception) {
        Logger.logException(ex)
    }

}

fun showKeyboard(a: Activity, v: View) {
    val imm = a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
}

fun hideKeyboard(context: Context, view: View) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hiding needs the view's window token; flag 0 sets no special hide conditions.
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
