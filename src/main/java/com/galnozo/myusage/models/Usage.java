/*
 * Holds one usage record for an account, with amount, rate, total, temperature figures and three
 * dates. It is stored as a row of the ORMLite table "usages" and can also be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must write and read
 * the fields in the same order and with the same types, because a Parcel carries no field names.
 * CREATOR calls that constructor to rebuild an object, while ORMLite builds objects from rows
 * through the no-argument constructor.
 */
package com.galnozo.myusage.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "usages")
public class Usage implements Parcelable {

    @DatabaseField(id = true)
    protected   long id;
    @DatabaseField
    protected   String accountId;
    @DatabaseField
    protected   Long pamsMeterId;
    @DatabaseField
    protected   int usageReading;
    @DatabaseField
    protected   int usageAmount;
    @DatabaseField
    protected   double usageRate;
    @DatabaseField
    protected   double usageTotal;
    @DatabaseField
    protected   float temperatureLow;
    @DatabaseField
    protected   float temperatureHigh;
    @DatabaseField
    protected   float temperatureAvg;
    @DatabaseField
    protected   float temperatureHDD;
    @DatabaseField
    protected   float temperatureCDD;
    @DatabaseField
    protected   Date createDate;
    @DatabaseField
    protected   Date fromDate;
    @DatabaseField
    protected   Date toDate;

    /**
     * ORMLite needs a no-argument constructor to create an object before it fills the fields from
     * a row.
     */
    public Usage() {
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * The accessor says createdDate while the field and its column are createDate, so queries must
     * use createDate.
     */
    public Date getCreatedDate() {
        return createDate;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Long getPAMSMeterId() {
        return pamsMeterId;
    }

    public float getTemperatureAvg() {
        return temperatureAvg;
    }

    public float getTemperatureCDD() {
        return temperatureCDD;
    }

    public float getTemperatureHDD() {
        return temperatureHDD;
    }

    public float getTemperatureHigh() {
        return temperatureHigh;
    }

    public float getTemperatureLow() {
        return temperatureLow;
    }

    public Date getToDate() {
        return toDate;
    }

    public int getUsageAmount() {
        return usageAmount;
    }

    public double getUsageRate() {
        return usageRate;
    }

    public int getUsageReading() {
        return usageReading;
    }

    public double getUsageTotal() {
        return usageTotal;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCreatedDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public void setPAMSMeterId(Long pamsMeterId) {
        this.pamsMeterId = pamsMeterId;
    }

    public void setTemperatureAvg(float temperatureAvg) {
        this.temperatureAvg = temperatureAvg;
    }

    public void setTemperatureCDD(float temperatureCDD) {
        this.temperatureCDD = temperatureCDD;
    }

    public void setTemperatureHDD(float temperatureHDD) {
        this.temperatureHDD = temperatureHDD;
    }

    public void setTemperatureHigh(float temperatureHigh) {
        this.temperatureHigh = temperatureHigh;
    }

    public void setTemperatureLow(float temperatureLow) {
        this.temperatureLow = temperatureLow;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public void setUsageAmount(int usageAmount) {
        this.usageAmount = usageAmount;
    }

    /**
     * The float argument is widened into the double field, so a value stored this way carries only
     * float precision. setUsageTotal does the same.
     */
    public void setUsageRate(float usageRate) {
        this.usageRate = usageRate;
    }

    public void setUsageReading(int usageReading) {
        this.usageReading = usageReading;
    }

    public void setUsageTotal(float usageTotal) {
        this.usageTotal = usageTotal;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild objects, and newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<Usage> CREATOR = new Creator<Usage>() {
        @Override
        public Usage createFromParcel(Parcel in) {
            return new Usage(in);
        }

        @Override
        public Usage[] newArray(int size) {
            return new Usage[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(accountId);
        // A marker byte records whether pamsMeterId is null. For null only byte 0 is written, and
        // for 42L byte 1 is written and then the long 42, so the reader knows whether a long
        // follows.
        if (pamsMeterId == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(pamsMeterId);
        }
        parcel.writeInt(usageReading);
        parcel.writeInt(usageAmount);
        parcel.writeDouble(usageRate);
        parcel.writeDouble(usageTotal);
        parcel.writeFloat(temperatureLow);
        parcel.writeFloat(temperatureHigh);
        parcel.writeFloat(temperatureAvg);
        parcel.writeFloat(temperatureHDD);
        parcel.writeFloat(temperatureCDD);
        // getTime stores each date as milliseconds since the epoch. All three dates must be
        // non-null here, or NullPointerException is thrown.
        parcel.writeLong(createDate.getTime());
        parcel.writeLong(fromDate.getTime());
        parcel.writeLong(toDate.getTime());
    }

    protected Usage(Parcel in) {
        id = in.readLong();
        accountId = in.readString();
        // Reads the marker byte written by writeToParcel. Skipping it would misalign every later
        // read.
        if (in.readByte() == 0) {
            pamsMeterId = null;
        } else {
            pamsMeterId = in.readLong();
        }
        usageReading = in.readInt();
        usageAmount = in.readInt();
        usageRate = in.readDouble();
        usageTotal = in.readDouble();
        temperatureLow = in.readFloat();
        temperatureHigh = in.readFloat();
        temperatureAvg = in.readFloat();
        temperatureHDD = in.readFloat();
        temperatureCDD = in.readFloat();
        // Each date is rebuilt as a new Date from the stored milliseconds, so the copy shares no
        // Date objects with the sender.
        createDate = new Date(in.readLong());
        fromDate = new Date(in.readLong());
        toDate = new Date(in.readLong());
    }
}
