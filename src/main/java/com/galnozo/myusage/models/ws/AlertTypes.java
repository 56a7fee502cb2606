/*
 * Fills the inherited alert-type fields from one SOAP element. It reads the required top-level
 * attributes first, then an optional ContactMethods child with optional Email, Phone, SMS and Push
 * children, then an optional Parameters child. All values are kept as strings except the two
 * flags, which stringToBool converts. mapToSoapObject writes nothing back and returns an empty
 * SoapObject, so this type only supports reading.
 */
package com.galnozo.myusage.models.ws;

import org.ksoap2.serialization.SoapObject;

public class AlertTypes extends
		com.galnozo.myusage.models.AlertTypes implements IMapSoapObject {

	/**
	 * Several constants hold the same attribute name, such as "DefaultFrom" or "MaxSubscription";
	 * the channel is chosen by which child element the lookup runs on, not by the constant. They
	 * are static but not final, so reassigning one changes the lookup for every instance.
	 */
	public static String SOAP_ALERT_TYPE_EMAIL_DEFAULT_FROM = "DefaultFrom";
	public static String SOAP_ALERT_TYPE_EMAIL_DEFAULT_TO = "DefaultTo";
	public static String SOAP_ALERT_TYPE_EMAIL = "Email";
	public static String SOAP_ALERT_TYPE_EMAIL_MAXSUBSCRIPTION = "MaxSubscription";
	public static String SOAP_ALERT_TYPE_ID = "Id";
	public static String SOAP_ALERT_TYPE_NAME = "Name";
	public static String SOAP_ALERT_TYPE_PHONE_DEFAULT_FROM = "DefaultFrom";
	public static String SOAP_ALERT_TYPE_PHONE_DEFAULT_TO = "DefaultTo";
	public static String SOAP_ALERT_TYPE_PUSH = "Push";
	public static String SOAP_ALERT_TYPE_PUSH_DEFAULT_FROM = "DefaultFrom";
	public static String SOAP_ALERT_TYPE_PUSH_DEFAULT_TO = "DefaultTo";
	public static String SOAP_ALERT_TYPE_PUSH_MAXSUBSCRIPTION = "MaxSubscription";
	public static String SOAP_ALERT_TYPE_SMS_DEFAULT_FROM = "DefaultFrom";
	public static String SOAP_ALERT_TYPE_SMS_DEFAULT_TO = "DefaultTo";
	public static String SOAP_ALERT_TYPE_PHONE = "Phone";
	public static String SOAP_ALERT_TYPE_PHONE_MAXSUBSCRIPTION = "MaxSubscription";
	public static String SOAP_ALERT_TYPE_SMS_MAXSUBSCRIPTION = "MaxSubscription";
	public static String SOAP_ALERT_TYPE_SMS = "SMS";
	public static String SOAP_ALERT_TYPE_PARAMETER = "Parameters";
	public static String SOAP_CONTACT_METHODS = "ContactMethods";
	public static String SOAP_PARAMETER_DATA_TYPE = "DataType";
	public static String SOAP_PARAMETER_ID = "Id";
	public static String SOAP_PARAMETER_NAME = "Name";
	public static String SOAP_PARAMETER_CURRENCY = "Currency";
	public static String SOAP_PARAMETER_MAX_THRESHOLD = "MaxThreshold";
	public static String SOAP_PARAMETER_MIN_THRESHOLD = "MinThreshold";
	public static String SOAP_ALERT_TYPE_IS_TIME_EDITABLE = "IsTimeEditable";
	public static String SOAP_ALERT_TYPE_IS_METER_SPECIFIC = "IsMeterSpecific";
	
	/**
	 * Only "1" maps to true; "0", "true" or any other text maps to false, and a null argument
	 * throws NullPointerException.
	 */
	private boolean stringToBool(String str){
		return str.equalsIgnoreCase("1");
	}
	

	@Override
	public boolean mapFromSoapObject(SoapObject obj) {
		// These four attributes are read without a hasAttribute check, unlike the contact and
		// parameter values below, so the element is expected to always carry them.
		name = (String) obj.getAttribute(SOAP_ALERT_TYPE_NAME);
		alertId = (String) obj.getAttribute(SOAP_ALERT_TYPE_ID);
		isMeterSpecific = stringToBool((String) obj.getAttribute(SOAP_ALERT_TYPE_IS_METER_SPECIFIC));
		isTimeEditable = stringToBool((String) obj.getAttribute(SOAP_ALERT_TYPE_IS_TIME_EDITABLE));
		// When ContactMethods or one of its channel children is absent, those channel fields are
		// not touched and keep whatever value the object already had. Inside a channel that is
		// present, each missing attribute is set to null.
		if(obj.hasProperty(SOAP_CONTACT_METHODS)){
			SoapObject contactMethods = (SoapObject) obj.getProperty(SOAP_CONTACT_METHODS);
			if(contactMethods.hasProperty(SOAP_ALERT_TYPE_EMAIL)){
				SoapObject email = (SoapObject) contactMethods.getProperty(SOAP_ALERT_TYPE_EMAIL);
				// Example: an Email child carrying only DefaultTo leaves emailDefaultFrom and
				// emailMaxSubscription null and sets emailDefaultTo to that string.
				emailDefaultFrom = email.hasAttribute(SOAP_ALERT_TYPE_EMAIL_DEFAULT_FROM) ? (String) email.getAttribute(SOAP_ALERT_TYPE_EMAIL_DEFAULT_FROM) : null;
				emailDefaultTo = email.hasAttribute(SOAP_ALERT_TYPE_EMAIL_DEFAULT_TO) ? (String) email.getAttribute(SOAP_ALERT_TYPE_EMAIL_DEFAULT_TO) : null;
				emailMaxSubscription = email.hasAttribute(SOAP_ALERT_TYPE_EMAIL_MAXSUBSCRIPTION) ? (String) email.getAttribute(SOAP_ALERT_TYPE_EMAIL_MAXSUBSCRIPTION) : null;
			}
			if(contactMethods.hasProperty(SOAP_ALERT_TYPE_PHONE)){
				SoapObject phone = (SoapObject) contactMethods.getProperty(SOAP_ALERT_TYPE_PHONE);
				phoneDefaultFrom = phone.hasAttribute(SOAP_ALERT_TYPE_PHONE_DEFAULT_FROM) ? (String) phone.getAttribute(SOAP_ALERT_TYPE_PHONE_DEFAULT_FROM) : null;
				phoneDefaultTo = phone.hasAttribute(SOAP_ALERT_TYPE_PHONE_DEFAULT_TO) ? (String) phone.getAttribute(SOAP_ALERT_TYPE_PHONE_DEFAULT_TO) : null;
				phoneMaxSubscription = phone.hasAttribute(SOAP_ALERT_TYPE_PHONE_MAXSUBSCRIPTION) ? (String) phone.getAttribute(SOAP_ALERT_TYPE_PHONE_MAXSUBSCRIPTION) : null;
			}
			if(contactMethods.hasProperty(SOAP_ALERT_TYPE_SMS)){
				SoapObject sms = (SoapObject) contactMethods.getProperty(SOAP_ALERT_TYPE_SMS);
				smsDefaultFrom = sms.hasAttribute(SOAP_ALERT_TYPE_SMS_DEFAULT_FROM) ? (String) sms.getAttribute(SOAP_ALERT_TYPE_SMS_DEFAULT_FROM) : null;
				smsDefaultTo = sms.hasAttribute(SOAP_ALERT_TYPE_SMS_DEFAULT_TO) ? (String) sms.getAttribute(SOAP_ALERT_TYPE_SMS_DEFAULT_TO) : null;
				smsMaxSubscription = sms.hasAttribute(SOAP_ALERT_TYPE_SMS_MAXSUBSCRIPTION) ? (String) sms.getAttribute(SOAP_ALERT_TYPE_SMS_MAXSUBSCRIPTION) : null;
			}
			if(contactMethods.hasProperty(SOAP_ALERT_TYPE_PUSH)){
				SoapObject push = (SoapObject) contactMethods.getProperty(SOAP_ALERT_TYPE_PUSH);
				pushDefaultFrom = push.hasAttribute(SOAP_ALERT_TYPE_PUSH_DEFAULT_FROM) ? (String) push.getAttribute(SOAP_ALERT_TYPE_PUSH_DEFAULT_FROM) : null;
				pushDefaultTo = push.hasAttribute(SOAP_ALERT_TYPE_PUSH_DEFAULT_TO) ? (String) push.getAttribute(SOAP_ALERT_TYPE_PUSH_DEFAULT_TO) : null;
				pushMaxSubscription = push.hasAttribute(SOAP_ALERT_TYPE_PUSH_MAXSUBSCRIPTION) ? (String) push.getAttribute(SOAP_ALERT_TYPE_PUSH_MAXSUBSCRIPTION) : null;
			}
		}
		// A single child named "Parameter" is read from Parameters; the thresholds and data type
		// are kept as raw strings, not parsed into numbers.
		if(obj.hasProperty(SOAP_ALERT_TYPE_PARAMETER)){
			SoapObject parameters = (SoapObject) obj.getProperty(SOAP_ALERT_TYPE_PARAMETER);
			SoapObject parameter = (SoapObject) parameters.getProperty("Parameter");
			parameterId = parameter.hasAttribute(SOAP_PARAMETER_ID) ? (String) parameter.getAttribute(SOAP_PARAMETER_ID) : null;
			parameterDataType = parameter.hasAttribute(SOAP_PARAMETER_DATA_TYPE) ? (String) parameter.getAttribute(SOAP_PARAMETER_DATA_TYPE) : null;
			parameterName = parameter.hasAttribute(SOAP_PARAMETER_NAME) ? (String) parameter.getAttribute(SOAP_PARAMETER_NAME) : null; 
			parameterCurrency = parameter.hasAttribute(SOAP_PARAMETER_CURRENCY) ? (String) parameter.getAttribute(SOAP_PARAMETER_CURRENCY) : null;
			parameterMaxThreshold = parameter.hasAttribute(SOAP_PARAMETER_MAX_THRESHOLD) ? (String) parameter.getAttribute(SOAP_PARAMETER_MAX_THRESHOLD) : null;
			parameterMinThreshold = parameter.hasAttribute(SOAP_PARAMETER_MIN_THRESHOLD) ? (String) parameter.getAttribute(SOAP_PARAMETER_MIN_THRESHOLD) : null;
		}
		// Returns true whichever optional sections were present; failures inside the method
		// surface as exceptions rather than false.
		return true;
	}

	@Override
	public SoapObject mapToSoapObject() {
		// No fields are serialized; callers receive an element with no properties or attributes.
		return new SoapObject();
	}

}
