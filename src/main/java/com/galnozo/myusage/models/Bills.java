/*
 * Holds one bill for an account as a row of the bills table: bill date, due date, a PDF link and
 * the total. The total is stored as text.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "bills")
public class Bills {
	
	@DatabaseField
	protected String accountId;
	/**
	 * id is the caller-assigned primary key. Being protected, it is reached only from this
	 * package, subclasses or ORMLite reflection.
	 */
	@DatabaseField(id = true) 
	protected long id;
	/**
	 * The four value fields are public, so callers can write them directly without the setters,
	 * and both routes change the same state.
	 */
	@DatabaseField 
	public Date billDate;
	@DatabaseField
	public Date dueDate;
	@DatabaseField
	public String pdfUrl;
	/**
	 * totalBill is text, so sums or comparisons need parsing first.
	 */
	@DatabaseField 
	public String totalBill;
	
	
	public String getAccountId() {
		return accountId;
	}
	public Date getBillDate() {
		return billDate;
	}
	public Date getDueDate() {
		return dueDate;
	}
	public String getPdfUrl() {
		return pdfUrl;
	}
	public String getTotalBill() {
		return totalBill;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public void setBillDate(Date billDate) {
		this.billDate = billDate;
	}
	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}
	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}
	public void setTotalBill(String totalBill) {
		this.totalBill = totalBill;
	}

	
}
