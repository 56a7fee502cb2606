/*
 * Collects shared string values in one class, mostly key-style names that mirror their field
 * names, such as "AccountID" or "StackURL". Every field is public and static but not final, so any
 * code can reassign one, and every later reader sees the new value.
 */
package com.galnozo.myusage;

public class GlobalConstants {
    /**
     * Because these fields are not compile-time constants, code that uses them reads each field at
     * runtime rather than having the value inlined when compiled.
     */
    public static  String pamsMeterId          = "PAMSMeterID";
    public static  String locationLat          = "LocationLat";
    public static  String locationLon          = "LocationLon";
    public static  String utility              = "Utility";
    public static  String stackUrl             = "StackURL";
    public static  String token                = "Token";
    public static  String consumerRating       = "ConsumerRating";
    public static  String empty                = "";
    public static  String accountId            = "AccountID";
    public static  String name                 = "Name";
    public static  String isPrepaid            = "IsPrepaid";
    public static  String isPrimary            = "IsPrimary";
    public static  String balance              = "Balance";
    public static  String muAlertsPath         = "MUAlertsPath";
    public static  String muAlertHistoryPath   = "MUAlertHistoryPath";
    public static  String muPaymentHistoryPath = "MUPaymentHistoryPath";
    public static  String muHomePath           = "MUHomePath";
    public static  String muHistoryPath        = "MUHistoryPath";
    public static  String muStackToken         = "MUStackToken";
    public static  String displayOutageMapUrl  = "DisplayOutageMapURL";
    public static  String displayOutage        = "DisplayOutage";
    public static  String displayPayment       = "DisplayPayment";
    public static  String language             = "Language";
    public static  String retailPaymentUrl     = "RetailPaymentURL";
    public static  String outageElectricExtraInfo = "OutageElectricExtraInfo";
    public static  String outageWaterSelect       = "OutageWaterSelect";
    public static  String outageGasSelect         = "OutageGasSelect";
    public static  String meterId              = "MeterID";
    public static  String service              = "Service";
    public static  String ALERTS_DEV_URL       = "";
}
