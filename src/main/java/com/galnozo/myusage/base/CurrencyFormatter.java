/*
 * Holds shared number formats: "$0.00" renders 3.5 as $3.50, "00.00" renders it as 03.50.
 */
package com.galnozo.myusage.base;

import java.text.DecimalFormat;

public class CurrencyFormatter
{
	public static DecimalFormat dollarFormat = new DecimalFormat("$0.00");
	public static DecimalFormat paddedDecimalFormat = new DecimalFormat("00.00");
}
