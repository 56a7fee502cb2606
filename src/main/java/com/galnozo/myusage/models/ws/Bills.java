/*
 * Fills bill fields from SOAP attributes, parsing the bill and due dates with the shared
 * dateFormat of IMapSoapObject. It also derives a numeric id from the bill date and the account
 * id.
 */
package com.galnozo.myusage.models.ws;

import java.text.ParseException;

import org.ksoap2.serialization.SoapObject;

public class Bills extends com.galnozo.myusage.models.Bills implements
		IMapSoapObject {
	
	public static String SOAP_BILL_DATE = "BillDate";
	public static String SOAP_DUE_DATE = "DueDate";
	public static String SOAP_TOTAL_BILL = "BillTotal";
	public static String SOAP_PDFURL = "PDFURL";

	@Override
	public boolean mapFromSoapObject(SoapObject obj) {
		
		String dateString = (String)obj.getAttribute(SOAP_BILL_DATE);
		try {
			billDate = dateFormat.parse(dateString);
			// ID is the date in seconds added to the account number
			String tmpAccN = accountId.replaceAll("[-+.^:,]","");
			id = (billDate.getTime()/1000) + Long.parseLong(tmpAccN);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable bill date aborts with false before the due date, total or PDF URL are
			// read.
			return false;
		}
		
		dateString = (String)obj.getAttribute(SOAP_DUE_DATE);
		try {
			// A bad due date is only logged; dueDate keeps its previous value and mapping still
			// returns true.
			dueDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		totalBill = (String)obj.getAttribute(SOAP_TOTAL_BILL);
		pdfUrl = (String)obj.getAttribute(SOAP_PDFURL);

		return true;
	}

	@Override
	public SoapObject mapToSoapObject() {
		return new SoapObject();
	}

}
