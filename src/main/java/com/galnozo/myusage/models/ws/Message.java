/*
 * Stores the textual form of a SOAP reply, taken from either a SoapObject or a SoapPrimitive, into
 * message_text. It does not implement IMapSoapObject, and mapToSoapObject returns null.
 */
package com.galnozo.myusage.models.ws;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Message extends com.galnozo.myusage.models.Message {

	public SoapObject mapToSoapObject() {
		return null;
	}

	public boolean mapFromSoapObject(SoapObject obj) {
		this.message_text = obj.toString();
		return true;
	}

	public boolean mapFromSoapPrimitive(SoapPrimitive prim) {
		// Both read paths overwrite message_text and always return true.
		this.message_text = prim.toString();
		return true;
	}
	
}
