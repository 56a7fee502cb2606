/*
 * Fills a daily transaction model from a SOAP element, parsing its Day attribute with the date
 * format shared through IMapSoapObject and converting the remaining attributes to int or float. A
 * local id is derived from the parsed day and the inherited accountId. That means accountId must
 * already be set, non-null and non-empty, before mapFromSoapObject runs.
 */
package com.galnozo.myusage.models.ws;

import java.text.ParseException;

import org.ksoap2.serialization.SoapObject;

public class Transaction extends com.galnozo.myusage.models.Transaction implements IMapSoapObject {

	public static String SOAP_DAY = "Day";
	
	public static String SOAP_TEMPERATURE = "Temperature";
	
	public static String SOAP_USAGE_AMOUNT = "UsageAmount";
	
	public static String SOAP_USAGE_RATE = "UsageRate";
	
	public static String SOAP_USAGE_TOTAL = "UsageTotal";
	
	public static String SOAP_MISC_TOTAL = "MiscTotal";
	
	public static String SOAP_TAX = "Tax";
	
	public static String SOAP_TOTAL = "Total";
	
	public static String SOAP_PAYMENT_TOTAL = "PaymentTotal";
	
	public static String SOAP_BALANCE = "Balance";
		
	@Override
	public boolean mapFromSoapObject(SoapObject soapObject) {
	
		String daystring = (String) soapObject.getAttribute(SOAP_DAY);			
		try {
			day = IMapSoapObject.dateFormat.parse(daystring);
			
			//Hack to convert <String accountId, Date day> to unique transaction id.
			long dayInt = IMapSoapObject.dateFormat.parse(daystring).getTime();
			// Example: a day of 1000 ms and accountId "AB" give 1000 + 2081 (hashCode) + 2
			// (length) + 65 ('A') = 3148.
			id = dayInt + accountId.hashCode() + accountId.length() + accountId.charAt(0);
			
		} catch (ParseException e) {			
			// A Day that does not parse returns false before id or any numeric field is assigned.
			return false;
		}

		// Integer.parseInt rejects decimals such as "72.5" with a NumberFormatException, which
		// this method does not catch.
		temperature = Integer.parseInt((String) soapObject.getAttribute(SOAP_TEMPERATURE));
		
		usageAmount = Integer.parseInt((String) soapObject.getAttribute(SOAP_USAGE_AMOUNT));
		
		usageRate = Float.parseFloat((String) soapObject.getAttribute(SOAP_USAGE_RATE));
		
		usageTotal = Float.parseFloat((String) soapObject.getAttribute(SOAP_USAGE_TOTAL));
		
		miscTotal = Float.parseFloat((String) soapObject.getAttribute(SOAP_MISC_TOTAL));
		
		tax = Float.parseFloat((String) soapObject.getAttribute(SOAP_TAX));
		
		total = Float.parseFloat((String) soapObject.getAttribute(SOAP_TOTAL));
		
		paymentTotal = Float.parseFloat((String) soapObject.getAttribute(SOAP_PAYMENT_TOTAL));
		
		balance = Float.parseFloat((String) soapObject.getAttribute(SOAP_BALANCE));
		
		return true;
	}

	@Override
	public SoapObject mapToSoapObject() {
		return new SoapObject();
	}

}
