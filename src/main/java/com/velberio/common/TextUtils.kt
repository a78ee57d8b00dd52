package com.velberio.common

import android.util.Patterns
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat

fun isValidEmail(target: CharSequence?): Boolean =
    !target.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(target).matches()

fun formatNumber(number: Double?) : String {
    // A null number is shown as "0".
    if(number == null) return 0.toString()
    // Digits are grouped and the fraction is dropped, and commas become spaces. For example,
    // 1234567.0 becomes "1,234,567" and then "1 234 567".
    val formatter = DecimalFormat("#,###,###")
    return formatter.format(number).replace(",", " ")
}

/** The digit that picks a Russian plural form: the last one, or 0 (the "many" form) for 11 to 14. */
fun pluralDigit(count: Int): Int = if (count % 100 in 11..14) 0 else count % 10

@Throws(ParseException::class)
fun formatDate(date: String?): String {
    if(date.isNullOrEmpty()) return ""
    // Input that does not match this pattern throws ParseException. The fraction of a second is
    // dropped first: SimpleDateFormat would read six digits as milliseconds. Parsing and formatting
    // use the device's default locale and time zone.
    val parsed = SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssz").parse(date.replace(Regex("\\.\\d+"), ""))
    return SimpleDateFormat("dd.MM.yyyy").format(parsed) ?: ""
}
