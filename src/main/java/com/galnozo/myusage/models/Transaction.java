/*
 * Holds one dated transaction row of the ORMLite table "transactions" for an account, with money
 * and rate figures as floats and the usage amount as a whole number. Fields are read and written
 * only through direct getters and setters, so no total is computed here or checked against its
 * parts.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "transactions")
public class Transaction {

    /**
     * Primary key that comes with the row instead of being generated. It is a primitive with no
     * accessor here, so a Transaction created in code holds 0 until ORMLite fills it on load.
     */
    @DatabaseField(id = true)
    protected long id;
    @DatabaseField
    protected String accountId;
    @DatabaseField
    protected Date day;
    /**
     * Float columns keep about seven significant digits, so sums of many amounts can drift by
     * small rounding errors.
     */
    @DatabaseField
    protected float miscTotal;
    @DatabaseField
    protected float paymentTotal;
    @DatabaseField
    protected int usageAmount;
    @DatabaseField
    protected float usageRate;
    @DatabaseField
    protected float usageTotal;
    @DatabaseField
    protected float balance;
    @DatabaseField
    protected float temperature;
    @DatabaseField
    protected float total;
    @DatabaseField
    protected float tax;

    public String getAccountId() {
        return accountId;
    }

    public float getBalance() {
        return balance;
    }

    public Date getDay() {
        return day;
    }


    public float getMiscTotal() {
        return miscTotal;
    }

    public float getPaymentTotal() {
        return paymentTotal;
    }

    public float getTax() {
        return tax;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getTotal() {
        return total;
    }

    public int getUsageAmount() {
        return usageAmount;
    }

    public float getUsageRate() {
        return usageRate;
    }

    public float getUsageTotal() {
        return usageTotal;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    /**
     * Stores the given Date reference itself, so later changes to that Date object show through
     * getDay.
     */
    public void setDay(Date day) {
        this.day = day;
    }

    public void setMiscTotal(float miscTotal) {
        this.miscTotal = miscTotal;
    }

    public void setPaymentTotal(float paymentTotal) {
        this.paymentTotal = paymentTotal;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setUsageAmount(int usageAmount) {
        this.usageAmount = usageAmount;
    }

    public void setUsageRate(float usageRate) {
        this.usageRate = usageRate;
    }

    public void setUsageTotal(float usageTotal) {
        this.usageTotal = usageTotal;
    }
}
