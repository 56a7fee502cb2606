/*
 * Holds shared SimpleDateFormat instances as public static fields for formatting dates in many
 * fixed patterns. All but timeOfDayFormat use the default locale, so month and weekday names
 * follow the device language.
 */
package com.galnozo.myusage.base;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatter
{
	public static SimpleDateFormat longDateFormat = new SimpleDateFormat("MMMM d, y");
	public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM/dd");
	/**
	 * Fixed to the US locale so the AM/PM marker stays in English whatever the device language.
	 */
	public static SimpleDateFormat timeOfDayFormat = new SimpleDateFormat("h:mm a", Locale.US);
	/**
	 * h is a 12-hour clock and this pattern has no AM/PM marker, so 14:05:09 prints as 2:05:09.
	 */
	public static SimpleDateFormat timeWithSecondsFormat = new SimpleDateFormat("h:mm:ss");
	public static SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
	public static SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM");
	public static SimpleDateFormat yearFormat = new SimpleDateFormat("y");
	public static SimpleDateFormat monthNumberFormat = new SimpleDateFormat("MM");
	public static SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("d");
	public static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM y");
	/**
	 * Joins the full month name and the year with no space between them.
	 */
	public static SimpleDateFormat monthYearCompactFormat = new SimpleDateFormat("MMMMy");
	public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yyyy");
}
