/*
 * Contract for model classes that read from and write to ksoap2 SoapObjects, plus a date parser
 * shared by implementers.
 */
package com.galnozo.myusage.models.ws;

import java.text.SimpleDateFormat;

import org.ksoap2.serialization.SoapObject;

public interface IMapSoapObject {
	
	/**
	 * The pattern has no zone, so timestamps are parsed in the device's default time zone.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	public boolean mapFromSoapObject(SoapObject obj);
	public SoapObject mapToSoapObject();
}
