package com.obmerix.commonutils.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object CalendarUtils {
    /** Seconds since the epoch, formatted in local time. */
    fun s2Date(seconds: Int, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(seconds * 1000L))

    /** Parses a date such as "2000-3-7" (unpadded fields are accepted) to ms since the epoch. */
    fun date2ms(date: String, pattern: String): Long =
        SimpleDateFormat(pattern, Locale.getDefault()).parse(date)?.time ?: 0L

    /** The device's time zone as an offset such as "GMT+08:00". */
    fun getTimeZone(): String {
        val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
        val abs = Math.abs(offset)
        return String.format(Locale.US, "GMT%s%02d:%02d", if (offset < 0) "-" else "+", abs / 60, abs % 60)
    }

    fun isTimestampToday(ms: Long): Boolean {
        val day = Calendar.getInstance().apply { timeInMillis = ms }
        val now = Calendar.getInstance()
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }
}
