/*
 * Records that an outage was reported for an account, as a row of the outage table holding the
 * report time.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "outage")
public class Outage {
	
	@DatabaseField
    protected String accountId;
	
    /**
     * The database generates id on insert, so it reads 0 until ORMLite has created the row. Only a
     * getter is declared for it.
     */
    @DatabaseField(generatedId=true)
    protected int id;
    
    @DatabaseField
    protected Date reportDate;

	
	public String getAccountId() {
		return accountId;
	}
	public int getId() {
		return id;
	}
	public Date getReportDate() {
		return reportDate;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}
    
}
