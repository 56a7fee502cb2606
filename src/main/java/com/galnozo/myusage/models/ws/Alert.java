/*
 * Maps one alert element into the shared alert model. Type, To and Status are copied as strings,
 * and the optional Complete attribute is parsed with the inherited dateFormat. A parse failure
 * returns false before Status is read, which makes the account mapper drop the alert.
 */
package com.galnozo.myusage.models.ws;

import java.text.ParseException;

import org.ksoap2.serialization.SoapObject;

public class Alert extends com.galnozo.myusage.models.Alert implements IMapSoapObject {

	public static String SOAP_TYPE = "Type";
	public static String SOAP_TO = "To";
	public static String SOAP_COMPLETE = "Complete";
	public static String SOAP_STATUS = "Status";
	
	@Override
	public boolean mapFromSoapObject(SoapObject soapObj) {
		this.type = (String) soapObj.getAttribute(SOAP_TYPE);
		this.to = (String) soapObj.getAttribute(SOAP_TO);
		try {
			if (soapObj.hasAttribute(SOAP_COMPLETE)) {
				String complete = (String) soapObj.getAttribute(SOAP_COMPLETE);
				this.complete = dateFormat.parse(complete);
			}
		} catch (ParseException e) {
			return false;
		}
		this.status = (String) soapObj.getAttribute(SOAP_STATUS);
		return true;
	}

	@Override
	public SoapObject mapToSoapObject() {
		SoapObject soapObj = new SoapObject();
		return soapObj;
	}

	
}
