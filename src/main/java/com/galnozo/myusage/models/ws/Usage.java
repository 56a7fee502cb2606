/*
 * Fills a meter usage record from a SOAP element by parsing the meter id, three dates through the
 * shared IMapSoapObject.dateFormat, and integer, double and float readings. The record id is built
 * from the create date and the meter id, so the meter id is parsed first. The method returns false
 * on the first date that fails to parse, and any fields assigned before that point keep their new
 * values.
 */
package com.galnozo.myusage.models.ws;

import java.text.ParseException;

import org.ksoap2.serialization.SoapObject;

public class Usage extends com.galnozo.myusage.models.Usage implements IMapSoapObject  {

	public static String SOAP_PAMS_METER_ID = "PAMSMeterID";
	
	public static String SOAP_CREATE = "Create";
			
	public static String SOAP_FROM = "From";
	
	public static String SOAP_TO = "To";
	
	public static String SOAP_USAGE_READING = "UsageReading";
	
	public static String SOAP_USAGE_AMOUNT = "UsageAmount";
	
	public static String SOAP_USAGE_RATE = "UsageRate";
	
	public static String SOAP_USAGE_TOTAL = "UsageTotal";
	
	public static String SOAP_TEMPERATURE_AVG = "TemperatureAvg";
	
	public static String SOAP_TEMPERATURE_HIGH = "TemperatureHigh";
	
	public static String SOAP_TEMPERATURE_LOW = "TemperatureLow";
	
	public static String SOAP_TEMPERATURE_CDD = "TemperatureCDD";
	
	public static String SOAP_TEMPERATURE_HDD = "TemperatureHDD";
		
	@Override
	public boolean mapFromSoapObject(SoapObject soapObject) {
			
		String PAMSId = (String) soapObject.getAttribute(SOAP_PAMS_METER_ID);			
		// A non-numeric id fails here with NumberFormatException, before any date is read.
		pamsMeterId = Long.parseLong(PAMSId);
		
		String createDateString = (String) soapObject.getAttribute(SOAP_CREATE);			
		try {
			// Example: a create time of 1400000000000 ms gives 1400000000 s; with PAMSId "42" the
			// id is 140000000042, and with "-7" it is -14000000007. The joined digits must fit in
			// a long, which allows at most 19 digits.
			createDate = IMapSoapObject.dateFormat.parse(createDateString);
			
			//Id is the create time in seconds followed by the meter id digits, keeping the meter id's sign
			if (PAMSId.startsWith("-"))
        		id = Long.parseLong("-" + (createDate.getTime()/1000) +  PAMSId.substring(1));
        	else
        		id = Long.parseLong((createDate.getTime()/1000) +  PAMSId);			
			
		} catch (ParseException e) {	
			
			return false;
		}	
			
		String fromDateString = ((String) soapObject.getAttribute(SOAP_FROM));			
		try {
			fromDate = IMapSoapObject.dateFormat.parse(fromDateString);
		} catch (ParseException e) {
			// On this path pamsMeterId, createDate and id are already set when false is returned.
			return false;
		}
		
		String toDateString = (String) soapObject.getAttribute(SOAP_TO);			
		try {
			toDate = IMapSoapObject.dateFormat.parse(toDateString);
		} catch (ParseException e) {
			return false;
		}
		
		// UsageReading and UsageAmount must be whole numbers. UsageRate and UsageTotal keep double
		// precision, while the temperature values are parsed as float.
		usageReading = Integer.parseInt((String) soapObject.getAttribute(SOAP_USAGE_READING));
		
		usageAmount = Integer.parseInt((String) soapObject.getAttribute(SOAP_USAGE_AMOUNT));
		
		usageRate = Double.parseDouble((String) soapObject.getAttribute(SOAP_USAGE_RATE));
		
		usageTotal = Double.parseDouble((String) soapObject.getAttribute(SOAP_USAGE_TOTAL));
		
		temperatureAvg  = Float.parseFloat((String) soapObject.getAttribute(SOAP_TEMPERATURE_AVG));
		
		temperatureHigh  = Float.parseFloat((String) soapObject.getAttribute(SOAP_TEMPERATURE_HIGH));
		
		temperatureLow = Float.parseFloat((String) soapObject.getAttribute(SOAP_TEMPERATURE_LOW));
		
		temperatureCDD = Float.parseFloat((String) soapObject.getAttribute(SOAP_TEMPERATURE_CDD));;
		
		temperatureHDD = Float.parseFloat((String) soapObject.getAttribute(SOAP_TEMPERATURE_HDD));;
		
		return true;
	}

	@Override
	public SoapObject mapToSoapObject() {
		return new SoapObject();
	}

	
}
