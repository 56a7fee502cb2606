/*
 * ORMLite entity for the alerts table, storing an alert's account, completion time, status,
 * recipient and type under a key that the database generates.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "alerts")
public class Alert {



    /**
     * Stays null until ORMLite inserts the row, after which the generated key is written back into
     * this field; no accessor exposes it here.
     */
    @DatabaseField(generatedId = true)
    protected Integer id;

    @DatabaseField
    protected String accountId;

    /**
     * Null until set; a Date passed in is kept as the same object reference, not a copy.
     */
    @DatabaseField
    protected Date complete;

    @DatabaseField
    protected String status;

    @DatabaseField
    protected String to;

    @DatabaseField
    protected String type;

    public String getAccountId() {
        return accountId;
    }

    public Date getComplete() {
        return complete;
    }

    public String getStatus() {
        return status;
    }

    public String getTo() {
        return to;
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

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }
}
