/*
 * Stores one order for an account and a meter as a row of the orders table, with creation and
 * completion times, a status and a type. The meter is referenced by the plain pamsMeterId value,
 * not an ORMLite foreign field, so loading an order loads no Meter object.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "orders")
public class Order {
	
	@DatabaseField
	protected String accountId;
	
	/**
	 * complete is a Date, not a flag; it stays null until a completion time is set.
	 */
	@DatabaseField 
	protected Date complete;
	
	@DatabaseField 
	protected Date create;
	
	/**
	 * id is the caller-assigned primary key, so saving another order with the same id targets the
	 * same row.
	 */
	@DatabaseField(id = true) 
	protected long id;
	
	@DatabaseField 
	protected long pamsMeterId;

	@DatabaseField 
	protected String status;

	@DatabaseField 
	protected String type;
	
	
	public String getAccountId() {
		return accountId;
	}
	
	public Date getComplete() {
		return complete;
	}
	
	public Date getCreate() {
		return create;
	}
	

	/**
	 * Both meter accessors take and return a primitive long, so unlike Meter they never box or
	 * unbox.
	 */
	public long getPAMSMeterId(){
		return pamsMeterId;
	}
	
	
	public String getStatus() {
		return status;
	}
	
	public String getType() {
		return type;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public void setComplete(Date complete) {
		this.complete = complete;
	}
	public void setCreate(Date create) {
		this.create = create;
	}
	
	
	public void setPAMSMeterId(long pamsMeterId){
		this.pamsMeterId = pamsMeterId;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	public void setType(String type) {
		this.type = type;
	}
	

}
