/*
 * Holds the settings of one push-notification subscription. These cover the meter it watches, an
 * alert parameter with thresholds and a chosen value, the subscription name, type and definition,
 * and flags for enabled state, push status and time editing. It is not an ORMLite entity. It
 * implements Serializable so it can be passed as a whole, and Cloneable so clone() can return a
 * copy for editing. Every reference field is an immutable String, so that shallow copy shares no
 * changeable state with its source.
 */
package com.galnozo.myusage.models;

import java.io.Serializable;

public class PushSubscriptionParameters implements Serializable, Cloneable{
	
	/**
	 * The no-argument constructor leaves every String null, every boolean false and
	 * subscriptionType 0.
	 */
	public PushSubscriptionParameters(){}
	
	protected String defaultTimeFrom;
	protected String meterNumber;
	protected String meterServiceType;
	protected String parameterCurrency;
	protected String parameterDataType;
	protected String parameterId;	
	/**
	 * The thresholds and parameterValue are text, so checking a value against its range needs
	 * parsing. Compared as strings, "9" sorts after "10".
	 */
	protected String parameterMaxThreshold;
	protected String parameterMinThreshold;
	protected String parameterName;
	protected String parameterValue;
	protected boolean pushNotifStatus;
	protected String subDefinitionName;	
	protected boolean subEnabled;
	protected String subName;
	/**
	 * subscriptionType is an int while subscriptionTypeId is text. They are set independently, and
	 * nothing here keeps them consistent.
	 */
	protected int subscriptionType;
	protected String subscriptionTypeId;
	protected boolean timeEditable;
	
	
	
	public String getDefaultTimeFrom() {
		return defaultTimeFrom;
	}
	public String getMeterNumber() {
		return meterNumber;
	}
	public String getMeterServiceType() {
		return meterServiceType;
	}
	public String getParameterCurrency() {
		return parameterCurrency;
	}
	public String getParameterDataType() {
		return parameterDataType;
	}
	public String getParameterId() {
		return parameterId;
	}
	public String getParameterMaxThreshold() {
		return parameterMaxThreshold;
	}
	public String getParameterMinThreshold() {
		return parameterMinThreshold;
	}
	public String getParameterName() {
		return parameterName;
	}
	public String getParameterValue() {
		return parameterValue;
	}
	public String getSubDefinitionName() {
		return subDefinitionName;
	}	
	/**
	 * getSubEnabled and isTimeEditable box their primitive fields into Boolean, so they never
	 * return null. Their setters unbox a Boolean argument, so passing null throws a
	 * NullPointerException.
	 */
	public Boolean getSubEnabled() {
		return subEnabled;
	}
	public String getSubName() {
		return subName;
	}
	public int getSubscriptionType() {
		return subscriptionType;
	}
	
	public String getSubscriptionTypeId() {
		return subscriptionTypeId;
	}
	public boolean isPushNotifStatus() {
		return pushNotifStatus;
	}
	public Boolean isTimeEditable() {
		return timeEditable;
	}
	public void setDefaultTimeFrom(String defaultTimeFrom) {
		this.defaultTimeFrom = defaultTimeFrom;
	}

	
	public void setMeterNumber(String meterNumber) {
		this.meterNumber = meterNumber;
	}

	
	public void setMeterServiceType(String meterServiceType) {
		this.meterServiceType = meterServiceType;
	}
	
	public void setParameterCurrency(String parameterCurrency) {
		this.parameterCurrency = parameterCurrency;
	}
	
	public void setParameterDataType(String parameterDataType) {
		this.parameterDataType = parameterDataType;
	}
	public void setParameterId(String parameterId) {
		this.parameterId = parameterId;
	}	
	public void setParameterMaxThreshold(String parameterMaxThreshold) {
		this.parameterMaxThreshold = parameterMaxThreshold;
	}
	public void setParameterMinThreshold(String parameterMinThreshold) {
		this.parameterMinThreshold = parameterMinThreshold;
	}
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}
	public void setPushNotifStatus(boolean pushNotifStatus) {
		this.pushNotifStatus = pushNotifStatus;
	}
	public void setSubDefinitionName(String subDefinitionName) {
		this.subDefinitionName = subDefinitionName;
	}
	
	public void setSubEnabled(Boolean subEnabled) {
		this.subEnabled = subEnabled;
	}
	public void setSubName(String subName) {
		this.subName = subName;
	}
	public void setSubscriptionType(int subscriptionType) {
		this.subscriptionType = subscriptionType;
	}
	public void setSubscriptionTypeId(String subscriptionTypeId) {
		this.subscriptionTypeId = subscriptionTypeId;
	}
	public void setTimeEditable(Boolean timeEditable) {
		this.timeEditable = timeEditable;
	}

	/**
	 * Object.clone copies each field value into a new instance. The Strings are shared but cannot
	 * change, so setters called on the copy leave the original as it was. The covariant return
	 * type spares callers a cast.
	 */
	public PushSubscriptionParameters clone(){
		try{
			final PushSubscriptionParameters result = (PushSubscriptionParameters) super.clone();
			return result;
		}catch(CloneNotSupportedException e){
			// Object.clone throws CloneNotSupportedException only for classes that do not
			// implement Cloneable. This class implements it, so this branch is not expected to
			// run, and the AssertionError marks reaching it as an internal error.
			throw new AssertionError();
		}
	}
}
