/*
 * Fills a subscription model from a SOAP element returned by the web service, reading top-level
 * attributes for the subscription itself and then the optional child elements Contact, Definition,
 * Parameter and Meter. The attributes of each child element are copied into flat fields inherited
 * from the base model. Attribute names are held as public static strings, and flags arrive as
 * strings that are turned into booleans. Mapping only runs from SOAP into the model.
 */
package com.galnozo.myusage.models.ws;

import org.ksoap2.serialization.SoapObject;

public class Subscriptions extends com.galnozo.myusage.models.Subscriptions implements IMapSoapObject  {

	/**
	 * Keys for attributes on the subscription element itself; the SOAP_SUB_* groups below are read
	 * from its child elements instead.
	 */
	public static String SOAP_SUBSCRIPTION_ID = "Id";
		
	public static String SOAP_SUBSCRIPTION_DEFINITION_ID = "DefinitionId";
	
	public static String SOAP_SUBSCRIPTION_NAME = "Name";
	
	public static String SOAP_SUBSCRIPTION_NOT_BEFORE = "NotBefore";
	
	public static String SOAP_SUBSCRIPTION_NOT_AFTER = "NotAfter";
	
	public static String SOAP_SUBSCRIPTION_DAYS = "Days";
	
	public static String SOAP_SUBSCRIPTION_ENABLED = "Enabled";
	
	public static String SOAP_SUBSCRIPTION_DISABLED_REASON = "DisabledReason";
	
	public static String SOAP_SUBSCRIPTION_TOOLTIP_MESSAGE = "TooltipMessage";
	
	public static String SOAP_SUBSCRIPTION_ACTIVATION_NUMBER = "ActivationNumber";
	
	public static String SOAP_SUBSCRIPTION_DEFAULT = "Default";
	
	public static String SOAP_SUBSCRIPTION_EDITABLE= "Editable";
	
		
	public static String SOAP_SUB_METER_NUMBER = "MeterNumber";
	
	public static String SOAP_SUB_METER_SERV_TYPE = "ServiceType";
	

	/**
	 * Parameter and contact keys repeat "Id" and "Name" from the subscription keys; there is no
	 * clash because each key is looked up on its own child SoapObject.
	 */
	public static String SOAP_SUB_PARAMETER_ID = "Id";
	
	public static String SOAP_SUB_PARAMETER_NAME = "Name";	
	
	public static String SOAP_SUB_PARAMETER_VALUE = "Value";	
			
	
	public static String SOAP_SUB_CONTACT_ID = "Id";
	
	public static String SOAP_SUB_CONTACT_NAME = "Name";	
	
	public static String SOAP_SUB_CONTACT_DESTINATION = "Destination";	
	
	public static String SOAP_SUB_CONTACT_TYPE = "Type";	
	
	public static String SOAP_SUB_CONTACT_DELETED = "Deleted";
	
	public static String SOAP_SUB_CONTACT_ENABLED = "Enabled";
	
	
	public static String SOAP_SUB_DEF_NAME = "Name";	
	
	public static String SOAP_SUB_DEF_IDENTIFIER = "Identifier";
		
	public static String SOAP_SUB_DEF_ENABLED = "Enabled";
	
	/**
	 * An attribute is copied only when present, so a missing one leaves its field at its prior
	 * value. This method always returns true. A value of another type fails the String cast with
	 * ClassCastException rather than giving false.
	 */
	@Override
	public boolean mapFromSoapObject(SoapObject soapObject) {
		
		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_ID))
			sub_Id = (String) soapObject.getAttribute(SOAP_SUBSCRIPTION_ID);
		
		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_DEFINITION_ID))
			definition_Id = (String) soapObject.getAttribute(SOAP_SUBSCRIPTION_DEFINITION_ID);
		
		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_NAME))
			name = (String) soapObject.getAttribute(SOAP_SUBSCRIPTION_NAME);

		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_NOT_BEFORE))
			notBefore = (String) soapObject.getAttribute(SOAP_SUBSCRIPTION_NOT_BEFORE);
		
		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_NOT_AFTER))
			notAfter = (String) soapObject.getAttribute(SOAP_SUBSCRIPTION_NOT_AFTER);
		
		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_DAYS))
			days = (String) soapObject.getAttribute(SOAP_SUBSCRIPTION_DAYS);

		// Only the exact string "1" gives true; "0", "true" or any other text gives false. The
		// same rule holds for every flag below.
		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_ENABLED))
			enabled = ((String) soapObject.getAttribute(SOAP_SUBSCRIPTION_ENABLED)).equals("1");

		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_DISABLED_REASON))
			disabledReason = ((String) soapObject.getAttribute(SOAP_SUBSCRIPTION_DISABLED_REASON));

		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_TOOLTIP_MESSAGE))
			tooltipMessage = ((String) soapObject.getAttribute(SOAP_SUBSCRIPTION_TOOLTIP_MESSAGE));
		
		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_ACTIVATION_NUMBER))
			activationNumber = ((String) soapObject.getAttribute(SOAP_SUBSCRIPTION_ACTIVATION_NUMBER));

		if(soapObject.hasAttribute(SOAP_SUBSCRIPTION_DEFAULT))
			sub_default = ((String) soapObject.getAttribute(SOAP_SUBSCRIPTION_DEFAULT)).equals("1");

		// Editable has no hasAttribute guard, so the element is expected to carry it, with a
		// non-null String value for equals to be called on.
		editable = ((String) soapObject.getAttribute(SOAP_SUBSCRIPTION_EDITABLE)).equals("1");
		
		if(soapObject.hasProperty("Contact"))
		{
			SoapObject contact = (SoapObject) soapObject.getProperty("Contact");
			// Within Contact only Deleted and Enabled are guarded, while Id, Name, Destination and
			// Type are read whenever the Contact element exists.
			contact_Id = (String) contact.getAttribute(SOAP_SUB_CONTACT_ID);	
			if(contact.hasAttribute(SOAP_SUB_CONTACT_DELETED))
				contact_deleted = ((String) contact.getAttribute(SOAP_SUB_CONTACT_DELETED)).equals("1");

			if(contact.hasAttribute(SOAP_SUB_CONTACT_ENABLED))
				contact_enabled = ((String) contact.getAttribute(SOAP_SUB_CONTACT_ENABLED)).equals("1");
			
			contact_name = (String) contact.getAttribute(SOAP_SUB_CONTACT_NAME);	
			contact_destination = (String) contact.getAttribute(SOAP_SUB_CONTACT_DESTINATION);
			contact_type = (String) contact.getAttribute(SOAP_SUB_CONTACT_TYPE);
		}

		if(soapObject.hasProperty("Definition"))
		{
			SoapObject definition = (SoapObject) soapObject.getProperty("Definition");
			defination_name = (String) definition.getAttribute(SOAP_SUB_DEF_NAME);	
			defination_identifier = (String) definition.getAttribute(SOAP_SUB_DEF_IDENTIFIER);	
			if(definition.hasAttribute(SOAP_SUB_DEF_ENABLED))
				defination_enabled = ((String) definition.getAttribute(SOAP_SUB_DEF_ENABLED)).equals("1");
		}

		if(soapObject.hasProperty("Parameter"))
		{
			SoapObject parameter = (SoapObject) soapObject.getProperty("Parameter");
			parameter_Id = (String) parameter.getAttribute(SOAP_SUB_PARAMETER_ID);	
			parameter_name = (String) parameter.getAttribute(SOAP_SUB_PARAMETER_NAME);	

			try
			{
				// Double.valueOf accepts forms such as "12.5", "-3" or "1e2" (giving 100.0) and
				// trims surrounding spaces; any other text falls to the catch below.
				parameter_value = Double.valueOf((String) parameter.getAttribute(SOAP_SUB_PARAMETER_VALUE));
			}
			catch(NumberFormatException e1)
			{
				//Not a number. Have as 0
				parameter_value = 0.0;
			}
		}
		
		if(soapObject.hasProperty("Meter"))
		{
	        SoapObject meter = (SoapObject) soapObject.getProperty("Meter");
	        meter_number = (String) meter.getAttribute(SOAP_SUB_METER_NUMBER);	
	        meter_serviceType = (String) meter.getAttribute(SOAP_SUB_METER_SERV_TYPE);	
		}
		
		return true;
	}

	/**
	 * Returns a fresh SoapObject from the no-argument constructor that holds none of this
	 * instance's fields.
	 */
	@Override
	public SoapObject mapToSoapObject() {
		return new SoapObject();
	}
	
}
