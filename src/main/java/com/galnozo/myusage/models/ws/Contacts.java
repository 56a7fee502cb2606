/*
 * Copies the attributes of a SOAP contact element into the inherited contact fields. Every
 * attribute is optional: each is applied only if present, and an absent one leaves its field as it
 * was. Four "1"/other values become booleans, and everything else stays a string. Mapping back
 * produces an empty SoapObject.
 */
package com.galnozo.myusage.models.ws;

import org.ksoap2.serialization.SoapObject;

public class Contacts extends com.galnozo.myusage.models.Contacts implements
		IMapSoapObject {
	
	public static String SOAP_CONTACT_ACTIVATION_NUMBER = "ActivationNumber";
	public static String SOAP_CONTACT_ACTIVATION_STATUS = "Activated";
	public static String SOAP_CONTACT_DESTINATION = "Destination";
	public static String SOAP_CONTACT_ID = "Id";
	public static String SOAP_CONTACT_NAME = "Name";
	public static String SOAP_CONTACT_DISABLED_REASON = "DisabledReason";
	public static String SOAP_CONTACT_STATUS = "Enabled";
	public static String SOAP_CONTACT_EDITABLE = "Editable";
	public static String SOAP_CONTACT_STOPPED = "Stopped";
	public static String SOAP_CONTACT_TYPE = "Type";
	public static String SOAP_CONTACT_PUSH_TOKEN = "PushToken";

	@Override
	public boolean mapFromSoapObject(SoapObject obj) {
		// A null element is the only case that returns false; any element, even one with no
		// attributes, returns true.
		if(obj == null)
			return false;

		if(obj.hasAttribute(SOAP_CONTACT_ID)){
			// The id goes through the setter, while every other value is assigned to its field
			// directly.
			setContact_Id((String)obj.getAttribute(SOAP_CONTACT_ID));
		}
		
		if(obj.hasAttribute(SOAP_CONTACT_ACTIVATION_STATUS)){
			// Exact comparison with "1": "0", "true" or any other value gives false. Enabled,
			// Editable and Stopped follow the same rule below.
			activated = ((String)obj.getAttribute(SOAP_CONTACT_ACTIVATION_STATUS)).equals("1") ? true : false;
		}
		
		if(obj.hasAttribute(SOAP_CONTACT_DESTINATION)){
			destination = (String)obj.getAttribute(SOAP_CONTACT_DESTINATION);
		}
		
		if(obj.hasAttribute(SOAP_CONTACT_ACTIVATION_NUMBER)){
			activationNumber = (String)obj.getAttribute(SOAP_CONTACT_ACTIVATION_NUMBER);
		}
		
		if(obj.hasAttribute(SOAP_CONTACT_DISABLED_REASON)){
			disabledReason = (String)obj.getAttribute(SOAP_CONTACT_DISABLED_REASON);
		}
		
		if(obj.hasAttribute(SOAP_CONTACT_STATUS)){
			// The Enabled attribute (SOAP_CONTACT_STATUS) sets the enabled flag; the separate
			// Activated attribute above sets activated.
			enabled = ((String)obj.getAttribute(SOAP_CONTACT_STATUS)).equals("1") ? true : false;
		}
		
		if(obj.hasAttribute(SOAP_CONTACT_NAME)){
			name = (String)obj.getAttribute(SOAP_CONTACT_NAME);
		}
		
		if(obj.hasAttribute(SOAP_CONTACT_EDITABLE)){
			contactEditable = ((String)obj.getAttribute(SOAP_CONTACT_EDITABLE)).equals("1") ? true : false;
		}
		
		if(obj.hasAttribute(SOAP_CONTACT_STOPPED)){
			stopped = ((String)obj.getAttribute(SOAP_CONTACT_STOPPED)).equals("1") ? true : false;
		}
		
		if(obj.hasAttribute(SOAP_CONTACT_TYPE)){
			// Type is kept as the raw string from the service.
			type = (String)obj.getAttribute(SOAP_CONTACT_TYPE);
		}
		
		if(obj.hasAttribute(SOAP_CONTACT_PUSH_TOKEN)){
			pushToken = obj.hasAttribute(SOAP_CONTACT_PUSH_TOKEN) ? (String)obj.getAttribute(SOAP_CONTACT_PUSH_TOKEN) : null;
		}
		return true;
	}

	@Override
	public SoapObject mapToSoapObject() {
		// No contact data is written into the returned element.
		return new SoapObject();
	}

}
