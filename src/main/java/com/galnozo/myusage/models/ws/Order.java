/*
 * Reads an order element: meter id, type, creation and optional completion dates, and status. It
 * builds a numeric id from the creation time and meter id, and reports any failure as false.
 * Mapping back yields an empty SoapObject.
 */
package com.galnozo.myusage.models.ws;

import org.ksoap2.serialization.SoapObject;

public class Order extends com.galnozo.myusage.models.Order implements
IMapSoapObject {

	public static String SOAP_PAMS_METER_ID = "PAMSMeterID";
	public static String SOAP_TYPE ="Type";
	public static String SOAP_CREATE ="Create";
	public static String SOAP_COMPLETE ="Complete";
	public static String SOAP_STATUS = "Status";
	@Override
	public boolean mapFromSoapObject(SoapObject obj) {
		// Any exception, such as a bad number or date, returns false, but fields assigned before
		// the failure keep their new values.
		try {
			String pamsId = (String) obj.getAttribute(SOAP_PAMS_METER_ID);
			pamsMeterId = Long.parseLong(pamsId);
			type = (String) obj.getAttribute(SOAP_TYPE);
			String dString = (String)obj.getAttribute(SOAP_CREATE);
			// Example: creation at 1,500 s with pamsId "42" gives 1,500 × 100 + 42 = 150,042. With
			// "042", the length 3 gives 1,500,042.
			create = dateFormat.parse(dString);
			// Creation time in seconds followed by the meter id's digits; a very long meter id wraps instead of failing
			id = create.getTime() / 1000 * (long) Math.pow(10, pamsId.length()) + pamsMeterId;
			// Complete is optional; when it is absent, complete keeps its previous value.
			if(obj.hasAttribute(SOAP_COMPLETE)){
				dString = (String)obj.getAttribute(SOAP_COMPLETE);
				complete = dateFormat.parse(dString);
			}
			status = (String) obj.getAttribute(SOAP_STATUS);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public SoapObject mapToSoapObject() {
		return new SoapObject();
	}

	

}
