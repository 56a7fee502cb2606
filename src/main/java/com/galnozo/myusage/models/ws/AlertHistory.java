/*
 * Copies an alert-history element's attributes into the shared alert-history model, treating every
 * attribute as optional.
 */
package com.galnozo.myusage.models.ws;

import org.ksoap2.serialization.SoapObject;

public class AlertHistory extends com.galnozo.myusage.models.AlertHistory implements IMapSoapObject {
	public static String SOAP_ALERT_HISTORY = "AlertHistory";
	public static String SOAP_ALERT_TYPE = "AlertType";
	public static String SOAP_ALERT_CONTACT_METHOD = "ContactMethod";
	public static String SOAP_ALERT_DATE_TIME = "DateTime";
	public static String SOAP_ALERT_STATUS = "Status";
	public static String SOAP_ALERT_DESTINATION = "Destination";
	public static String SOAP_ALERT_DATA = "Data";
	
	@Override
	public boolean mapFromSoapObject(SoapObject soapObj) {
		// A null element is the only case that returns false; otherwise the result is true even
		// when no attribute is present.
		if (soapObj == null) {
			return false;
		}
		
		if (soapObj.hasAttribute(SOAP_ALERT_TYPE)) {
			this.alertType = (String) soapObj.getAttribute(SOAP_ALERT_TYPE);
		}
		
		if (soapObj.hasAttribute(SOAP_ALERT_CONTACT_METHOD)) {
			this.contactMethod = (String) soapObj.getAttribute(SOAP_ALERT_CONTACT_METHOD);
		}
		
		// A missing attribute leaves the existing field value untouched. DateTime stays a raw
		// string, and Data is handed to the inherited setData rather than assigned directly.
		if (soapObj.hasAttribute(SOAP_ALERT_DATE_TIME)) {
			this.dateTime = (String) soapObj.getAttribute(SOAP_ALERT_DATE_TIME);
		}
		
		if (soapObj.hasAttribute(SOAP_ALERT_DESTINATION)) {
			this.destination = (String) soapObj.getAttribute(SOAP_ALERT_DESTINATION);
		}
		
		if (soapObj.hasAttribute(SOAP_ALERT_STATUS)) {
			this.status = (String) soapObj.getAttribute(SOAP_ALERT_STATUS);
		}
		
		if (soapObj.hasAttribute(SOAP_ALERT_DATA)) {
			setData((String) soapObj.getAttribute(SOAP_ALERT_DATA));
		}
		
		return true;
	}

	/**
	 * Returns a fresh, empty SoapObject; no fields are written into it.
	 */
	@Override
	public SoapObject mapToSoapObject() {
		return new SoapObject();
	}

}
