/*
 * Represents one notification contact of an account as a row of the contacts table. It holds the
 * destination, type, name and push token, four status flags (activated, editable, enabled,
 * stopped) and a text reason for being disabled. It implements Serializable so a whole instance
 * can pass through Java serialization, which writes each non-transient field declared here.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "contacts")
public class Contacts implements Serializable{
	
	/**
	 * ORMLite creates rows through this no-argument constructor before filling fields by
	 * reflection, and the constructor is needed for that.
	 */
	public Contacts(){}
	
	@DatabaseField
	protected String accountId;
	@DatabaseField 
	protected boolean activated;
	@DatabaseField 
	protected String activationNumber;
	@DatabaseField
	protected boolean contactEditable;
	/**
	 * contact_Id is a text identifier kept apart from the integer key id; no code here relates the
	 * two.
	 */
	@DatabaseField 
	protected String contact_Id;
	@DatabaseField
	protected String destination;
	@DatabaseField 
	protected String disabledReason;
	@DatabaseField 
	protected boolean enabled;
	/**
	 * id is the primary key, assigned by the caller rather than generated. As an Integer it is
	 * null until set.
	 */
	@DatabaseField(id=true)
	protected Integer id;
	@DatabaseField 
	protected String name;
	@DatabaseField 
	protected String pushToken;
	@DatabaseField 
	protected boolean stopped;
	@DatabaseField 
	protected String type;
	
	
	public String getAccountId() {
		return accountId;
	}
	public String getActivationNumber() {
		return activationNumber;
	}
	public String getContact_Id() {
		return contact_Id;
	}
	public String getDestination() {
		return destination;
	}
	public String getDisabledReason() {
		return disabledReason;
	}
	public String getName() {
		return name;
	}
	public String getPushToken() {
		return pushToken;
	}
	
	public String getType() {
		return type;
	}
	public boolean isActivated() {
		return activated;
	}	
	public boolean isContactEditable() {
		return contactEditable;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isStopped() {
		return stopped;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	/**
	 * The flag setters take a Boolean and unbox it into a primitive field, so passing null throws
	 * a NullPointerException instead of storing anything.
	 */
	public void setActivated(Boolean activated) {
		this.activated = activated;
	}
	public void setActivationNumber(String activationNumber) {
		this.activationNumber = activationNumber;
	}	
	public void setContactEditable(Boolean contactEditable) {
		this.contactEditable = contactEditable;
	}
	public void setContact_Id(String contact_Id) {
		this.contact_Id = contact_Id;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public void setDisabledReason(String disabledReason) {
		this.disabledReason = disabledReason;
	}
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
	public void setStopped(Boolean stopped) {
		this.stopped = stopped;
	}
	public void setType(String type) {
		this.type = type;
	}
}
