/*
 * Each row of the ORMLite table "transactionId" links an account id to one payment transaction id.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "transactionId")
public class TransactionId {

    /**
     * Generated by the database on insert, and ORMLite writes the new value back into this field
     * after create.
     */
    @DatabaseField(generatedId = true)
    protected   int id;
    @DatabaseField
    protected String accountId;
    @DatabaseField
    public String paymentTransactionId;

    public String getAccountId() {
        return accountId;
    }

    public String getPaymentTransactionId() {
        return paymentTransactionId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPaymentTransactionId(String paymentTransactionId) {
        this.paymentTransactionId = paymentTransactionId;
    }
}
