/*
 * Describes one meter of an account as a row of the meters table: meter number, service, status,
 * units and latitude/longitude, all as text. The numeric pamsMeterId is the primary key.
 * HourlyUsage and Order carry a long of the same name, so their rows can be matched to a meter by
 * value.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "meters")
public class Meter {
	
	@DatabaseField
    protected String accountId;
	/**
	 * The coordinates are strings, so any distance or map math needs parsing first.
	 */
	@DatabaseField
    protected String locationLat;
	@DatabaseField 
    protected String locationLon;
	@DatabaseField
    protected String meterId;
	/**
	 * pamsMeterId is caller-assigned and primitive, so an unset instance has key 0.
	 */
	@DatabaseField(id = true)
    protected long pamsMeterId;
	@DatabaseField 
    protected String service;
	@DatabaseField
    protected String status;
	@DatabaseField 
    protected String units;
	
	
	public String getAccountId() {
		return accountId;
	}
	public String getLocationLat() {
		return locationLat;
	}
	public String getLocationLon() {
		return locationLon;
	}
	public String getMeterId() {
		return meterId;
	}
	/**
	 * The getter boxes the long into a Long. The setter unboxes its Long argument, so
	 * setPAMSMeterId(null) throws a NullPointerException.
	 */
	public Long getPAMSMeterId() {
		return pamsMeterId;
	}
	public String getService() {
		return service;
	}
	public String getStatus() {
		return status;
	}
	public String getUnits() {
		return units;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String setLocationLat() {
		return locationLat;
	}
	public String setLocationLon() {
		return locationLon;
	}
	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}
	public void setPAMSMeterId(Long pamsMeterId) {
		this.pamsMeterId = pamsMeterId;
	}
	public void setService(String service) {
		this.service = service;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUnits(String units) {
		this.units = units;
	}
    
	
}
