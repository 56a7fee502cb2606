/*
 * Copies a meter element's attributes into the inherited meter fields. The meter id is parsed to a
 * long, location coordinates are optional strings, and mapping back yields an empty SoapObject.
 */
package com.galnozo.myusage.models.ws;

import org.ksoap2.serialization.SoapObject;

public class Meter extends com.galnozo.myusage.models.Meter implements
		IMapSoapObject {
	public static String SOAP_PAMS_METER_ID = "PAMSMeterID";
	public static String SOAP_METER_ID = "MeterID";
	public static String SOAP_SERVICE = "Service";
	public static String SOAP_UNITS = "UOM";
	public static String SOAP_STATUS = "Status";
	public static String SOAP_LOCATION_LATITUDE = "LocationLat";
	public static String SOAP_LOCATION_LONGITUDE = "LocationLon";

	@Override
	public boolean mapFromSoapObject(SoapObject obj) {
		
		// PAMSMeterID must be present and numeric. Otherwise the exception escapes the method
		// instead of producing false, and the fields below stay unassigned.
		pamsMeterId = Long.parseLong((String) obj
				.getAttribute(SOAP_PAMS_METER_ID));
		meterId = (String) obj.getAttribute(SOAP_METER_ID);
		service = (String) obj.getAttribute(SOAP_SERVICE);
		units = (String) obj.getAttribute(SOAP_UNITS);
		status = (String) obj.getAttribute(SOAP_STATUS);
		// Missing coordinates become empty strings, not null, so callers check for emptiness
		// rather than null.
		if(obj.hasAttribute(SOAP_LOCATION_LATITUDE)){
			locationLat = (String) obj.getAttribute(SOAP_LOCATION_LATITUDE);
		}else{
			locationLat = "";
		}
		
		if(obj.hasAttribute(SOAP_LOCATION_LONGITUDE))
			locationLon = (String) obj.getAttribute(SOAP_LOCATION_LONGITUDE);
		else
			locationLon = "" ;

		// Always true once the required attributes have been read.
		return true;
	}

	@Override
	public SoapObject mapToSoapObject() {
		return new SoapObject();
	}
}
