/*
 * ORMLite entity for the alertHistory table, one record per past alert with its account, type,
 * contact method, payload, time, destination and status, all stored as text apart from the key.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "alertHistory")
public class AlertHistory {

    /**
     * The database does not generate this key, so each row's id must come from outside the insert;
     * equal ids address the same record.
     */
    @DatabaseField(id=true)
    protected Integer id;

    @DatabaseField
    protected String accountId;

    @DatabaseField
    protected String alertType;

    @DatabaseField
    protected String contactMethod;

    @DatabaseField
    protected String data;

    /**
     * Kept as a string exactly as set, so ordering or comparing by time needs parsing outside this
     * class.
     */
    @DatabaseField
    protected String dateTime;

    @DatabaseField
    protected String destination;

    @DatabaseField
    protected String status;

    public String getAccountId() {
        return accountId;
    }

    public String getAlertType() {
        return alertType;
    }

    public String getContactMethod() {
        return contactMethod;
    }

    public String getData() {
        return data;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDestination() {
        return destination;
    }

    public String getStatus() {
        return status;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setContactMethod(String contactMethod) {
        this.contactMethod = contactMethod;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
