/*
 * Stores one hourly reading as a row of the hourly_usages table. It ties an account and a meter
 * number (pamsMeterId, the same long type as the Meter key) to a timestamp, a usage amount and a
 * temperature.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "hourly_usages")
public class HourlyUsage {
	
	@DatabaseField
	private String accountId;
	
	@DatabaseField
	private Date date;
	
	/**
	 * id is assigned by the caller, so two readings saved with the same id target the same row.
	 */
	@DatabaseField(id = true)
	private long id;
	
	@DatabaseField
	private long pamsMeterId;
	
	/**
	 * temperature is a long, so a caller holding 21.7 has to convert it, and a cast yields 21.
	 * usage is a double and keeps fractions.
	 */
	@DatabaseField
	private long temperature;
	
	@DatabaseField
	private double usage;
	
	
	
	public String getAccountId() {
		return accountId;
	}
	public Date getDate() {
		return date;
	}
	public long getId() {
		return id;
	}
	public long getPamsMeterId() {
		return pamsMeterId;
	}
	public long getTemperature() {
		return temperature;
	}
	public double getUsage() {
		return usage;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setPamsMeterId(long pamsMeterId) {
		this.pamsMeterId = pamsMeterId;
	}
	public void setTemperature(long temperature) {
		this.temperature = temperature;
	}
	public void setUsage(double usage) {
		this.usage = usage;
	}	

}
