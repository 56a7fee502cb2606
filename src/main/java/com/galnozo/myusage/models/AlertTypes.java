/*
 * Describes one alert type as a row of the alertTypes table, mapped by ORMLite through the
 * annotation on each field. For each delivery channel (email, phone, push, SMS) it holds a default
 * from value, a default to value and a maximum subscription value. It also holds a single alert
 * parameter with its name, id, data type, currency and min/max thresholds, plus two flags. Every
 * value except the two flags is kept as a String, so any numeric parsing or range check falls to
 * the caller. The accessors only store and return values, with no validation or conversion.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite uses this table name, not the class name, in its SQL. Renaming the class keeps stored
 * rows reachable, while changing this string points the DAO at a different table.
 */
@DatabaseTable(tableName = "alertTypes")
public class AlertTypes {
	
	/**
	 * ORMLite builds each row object through this no-argument constructor and then fills the
	 * fields by reflection, so it has to stay if other constructors are added.
	 */
	public AlertTypes(){}
	
	/**
	 * accountId is an ordinary column, not a key, so several alert types can carry the same
	 * account.
	 */
	@DatabaseField
	protected String accountId;
	@DatabaseField 
	protected String alertId;
	@DatabaseField 
	protected String emailDefaultFrom;
	@DatabaseField
	protected String emailDefaultTo;
	@DatabaseField 
	protected String emailMaxSubscription;
	@DatabaseField
	protected boolean isMeterSpecific;
	/**
	 * id is the primary key and is supplied by the caller, not generated. Saving a second object
	 * with an id already present targets the existing row. As an Integer it stays null until
	 * assigned.
	 */
	@DatabaseField(id=true)
    protected Integer id;
	@DatabaseField
	protected String name;
	@DatabaseField
	protected String parameterCurrency;
	@DatabaseField 
	protected String parameterDataType;
	@DatabaseField
	protected String parameterId;
	/**
	 * Both thresholds are text, so comparing them needs parsing first. Compared as strings, "9"
	 * sorts after "10", so a lexical check would call 9 the larger value.
	 */
	@DatabaseField
	protected String parameterMaxThreshold;
	@DatabaseField
	protected String parameterMinThreshold;
	@DatabaseField 
	protected String parameterName;
	@DatabaseField 
	protected String phoneDefaultFrom;
	@DatabaseField 
	protected String phoneDefaultTo;
	@DatabaseField 
	protected String phoneMaxSubscription;
	@DatabaseField 
	protected String pushDefaultFrom;
	@DatabaseField 
	protected String pushDefaultTo;
	@DatabaseField 
	protected String pushMaxSubscription;
	@DatabaseField 
	protected String smsDefaultFrom;
	@DatabaseField 
	protected String smsDefaultTo;
	@DatabaseField 
	protected String smsMaxSubscription;
	/**
	 * Both flags are primitive booleans, so an object that was never set reads false rather than
	 * null.
	 */
	@DatabaseField 
	protected boolean isTimeEditable;
	
	public String getAccountId() {
		return accountId;
	}
	public String getAlertId() {
		return alertId;
	}
	public String getEmailDefaultFrom() {
		return emailDefaultFrom;
	}
	public String getEmailDefaultTo() {
		return emailDefaultTo;
	}
	public String getEmailMaxSubscription() {
		return emailMaxSubscription;
	}
	public String getName() {
		return name;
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
	public String getPhoneDefaultFrom() {
		return phoneDefaultFrom;
	}
	public String getPhoneDefaultTo() {
		return phoneDefaultTo;
	}
	public String getPhoneMaxSubscription() {
		return phoneMaxSubscription;
	}
	public String getPushDefaultFrom() {
		return pushDefaultFrom;
	}
	public String getPushDefaultTo() {
		return pushDefaultTo;
	}
	public String getPushMaxSubscription() {
		return pushMaxSubscription;
	}
	public String getSmsDefaultFrom() {
		return smsDefaultFrom;
	}
	public String getSmsDefaultTo() {
		return smsDefaultTo;
	}
	public String getSmsMaxSubscription() {
		return smsMaxSubscription;
	}
	/**
	 * The flag accessors follow the bean pattern for a property named meterSpecific /
	 * timeEditable, while the fields, and so the default column names, keep the is prefix.
	 */
	public boolean isMeterSpecific() {
		return isMeterSpecific;
	}
	public boolean isTimeEditable() {
		return isTimeEditable;
	}
	/**
	 * The setters assign their argument directly; any String field accepts null or an empty string
	 * unchanged.
	 */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public void setAlertId(String alertId) {
		this.alertId = alertId;
	}
	public void setEmailDefaultFrom(String emailDefaultFrom) {
		this.emailDefaultFrom = emailDefaultFrom;
	}
	public void setEmailDefaultTo(String emailDefaultTo) {
		this.emailDefaultTo = emailDefaultTo;
	}
	public void setEmailMaxSubscription(String emailMaxSubscription) {
		this.emailMaxSubscription = emailMaxSubscription;
	}
	public void setMeterSpecific(boolean isMeterSpecific) {
		this.isMeterSpecific = isMeterSpecific;
	}
	public void setName(String name) {
		this.name = name;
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
	public void setPhoneDefaultFrom(String phoneDefaultFrom) {
		this.phoneDefaultFrom = phoneDefaultFrom;
	}
	public void setPhoneDefaultTo(String phoneDefaultTo) {
		this.phoneDefaultTo = phoneDefaultTo;
	}
	public void setPhoneMaxSubscription(String phoneMaxSubscription) {
		this.phoneMaxSubscription = phoneMaxSubscription;
	}
	public void setPushDefaultFrom(String pushDefaultFrom) {
		this.pushDefaultFrom = pushDefaultFrom;
	}
	public void setPushDefaultTo(String pushDefaultTo) {
		this.pushDefaultTo = pushDefaultTo;
	}
	public void setPushMaxSubscription(String pushMaxSubscription) {
		this.pushMaxSubscription = pushMaxSubscription;
	}
	public void setSmsDefaultFrom(String smsDefaultFrom) {
		this.smsDefaultFrom = smsDefaultFrom;
	}
	public void setSmsDefaultTo(String smsDefaultTo) {
		this.smsDefaultTo = smsDefaultTo;
	}
	public void setSmsMaxSubscription(String smsMaxSubscription) {
		this.smsMaxSubscription = smsMaxSubscription;
	}
	public void setTimeEditable(boolean isTimeEditable) {
		this.isTimeEditable = isTimeEditable;
	}
	
}
