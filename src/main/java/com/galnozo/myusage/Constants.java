/*
 * Holds mutable static URLs for the test-mode API, password reset and registration pages.
 */
package com.galnozo.myusage;

public class Constants {
	public static String testApiUrl			= "";
	public static String testResetUrl		= "";
	public static String testRegisterUrl	= "";
}
