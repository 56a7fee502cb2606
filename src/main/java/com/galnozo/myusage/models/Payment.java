/*
 * Records one payment for an account in the payment table: an amount kept as text and the payment
 * date.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "payment")
public class Payment {
	
	@DatabaseField
    protected String accountId;
	
    /**
     * id is generated on insert and stays 0 on a new instance until it is created.
     */
    @DatabaseField(generatedId=true)
    protected int id;
    
    /**
     * amount and paymentDate are public, so they can be written directly as well as through the
     * setters. amount is text, so it needs parsing before arithmetic.
     */
    @DatabaseField
    public String amount;
    
    @DatabaseField
    public Date paymentDate;

	
	public String getAccountId() {
		return accountId;
	}
	public String getAmount() {
		return amount;
	}
	public Date getPaymentDate() {
		return paymentDate;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}
	
    

}
