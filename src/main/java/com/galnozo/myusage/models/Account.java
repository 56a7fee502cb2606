/*
 * ORMLite entity for one row of the accounts table, holding an account's display switches, billing
 * summary, outage, eBill and migration settings as plain fields with accessors. ORMLite reads and
 * writes the annotated fields directly and names each column after its field. Accessor names
 * therefore do not affect storage, while renaming a field changes its column. Loading rows needs a
 * no-argument constructor, here the implicit default, so adding any constructor means keeping one
 * without arguments. Money, date and count values are kept as strings, and no parsing or
 * validation happens in this class.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "accounts")
public class Account {

    /**
     * Matches the accountLogin field name, which ORMLite uses as its column name, so queries can
     * filter by login through this constant; it must change together with that field.
     */
    public static final String ACCOUNT_LOGIN = "accountLogin";

    /**
     * Primary key that the database does not generate: it must be set before saving, and two
     * objects with the same id refer to the same row.
     */
    @DatabaseField(id=true)
    protected String accountId;

    // Name of account owner
    @DatabaseField(canBeNull=false)
    protected String ownerName;

    /**
     * Columns without constraints, like this one, accept null, which is also what a new Account
     * holds until a value is set.
     */
    @DatabaseField
    protected String accountStatus;	

    /**
     * Indexed, which speeds lookups by login; the index is not unique, so two rows may share a
     * login.
     */
    @DatabaseField(index=true)
    protected String accountLogin;

    /**
     * The display and outage switches are primitive booleans, so a new Account starts with every
     * one of them false until set.
     */
    @DatabaseField
    protected boolean displayRate;

    @DatabaseField
    protected boolean displayTemperature;

    @DatabaseField
    protected boolean displayUsageInDollars;

    @DatabaseField
    protected boolean displayHourly;

    @DatabaseField
    protected boolean displayPayment;

    @DatabaseField
    protected boolean displayOutage;

    @DatabaseField
    protected boolean displayAutoPay;

    @DatabaseField
    protected boolean outageElectricExtraInfo;

    @DatabaseField
    protected boolean outageGasSelect;

    @DatabaseField
    protected boolean outageWaterSelect;

    @DatabaseField
    protected String outageURL;

    @DatabaseField
    protected boolean displayBillData;

    /**
     * Bill amounts and the due date are kept as text exactly as set; callers that compute with
     * them must parse them and handle null or blank values.
     */
    @DatabaseField
    protected String estBillToDate;

    /**
     * The high and low estimates are independent strings; nothing here keeps low at or below high.
     */
    @DatabaseField
    protected String estBillHigh;

    @DatabaseField
    protected String estBillLow;

    @DatabaseField
    protected String billDueDate;

    @DatabaseField
    protected String recoveryPercent;

    // History IDs
    @DatabaseField
    protected int lastUsageId;

    @DatabaseField
    protected String alertVersion;

    @DatabaseField
    protected String alertToken;

    @DatabaseField
    protected boolean isPrepaid;

    //for display temperature by
    @DatabaseField
    protected String displayTemperatureBy;

    /**
     * daysLeft and the balance fields that follow are strings too, so a value such as "12" must be
     * parsed before any arithmetic.
     */
    @DatabaseField
    protected String daysLeft;

    @DatabaseField
    protected String unPaidBalance;

    /**
     * cisBalance, cisCurrentCharges and cisPastDue are separate text columns; none of them is
     * derived from the others here.
     */
    @DatabaseField
    protected String cisBalance;

    @DatabaseField
    protected String cisCurrentCharges;

    @DatabaseField
    protected String cisPastDue;

    //migration parameters
    @DatabaseField
    protected boolean isMigrated;

    //for eBill
    @DatabaseField
    protected boolean eBillScreenEnabled;

    /**
     * The eBill accessors put a lowercase e after the prefix, as in geteBillScreenEnabled and
     * iseBillPrintDisable; searches for them must use that spelling.
     */
    @DatabaseField
    protected boolean eBillScreenEnableBoth;

    @DatabaseField
    protected boolean eBillPrintDisable;

    @DatabaseField
    protected String retailPaymentsUrl;

    /**
     * Migration text, store links and icon link are stored as given, with no URL or format
     * checking.
     */
    @DatabaseField
    protected String migrateMessage;

    @DatabaseField
    protected String migrateAppStoreUrl;

    @DatabaseField
    protected String migratePlayStoreUrl;

    @DatabaseField
    protected String migrateIconUrl;

    @DatabaseField
    protected String migrateAppName;

    @DatabaseField
    protected String migrateForceBy;

    @DatabaseField
    protected String successMigrateMessage;

    @DatabaseField
    protected String successMigrateLogoutMessage;

    /**
     * A column of its own, separate from migrateMessage and the two success messages.
     */
    @DatabaseField
    protected String message;

    @DatabaseField
    protected String appWebUIURL;

    /**
     * The capitalised field name makes the column name UtilityRef as well; setUtilityRef writes it
     * and getUtilityRef reads it.
     */
    @DatabaseField
    protected String UtilityRef;

    /**
     * Getters are plain field reads, so any string column never set, or loaded as null, comes back
     * null.
     */
    public String getAccountId() {
        return accountId;
    }

    public String getAccountLogin() {
        return accountLogin;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getAlertToken() {
        return alertToken;
    }

    public String getAlertVersion() {
        return alertVersion;
    }

    public String getAppWebUIURL() {
        return appWebUIURL;
    }

    public String getBillDueDate() {
        return billDueDate;
    }

    public String getCisBalance() {
        return cisBalance;
    }

    public String getCisCurrentCharges() {
        return cisCurrentCharges;
    }

    public String getCisPastDue() {
        return cisPastDue;
    }

    public String getDaysLeft() {
        return daysLeft;
    }

    /**
     * Boolean getters use the get prefix rather than is, except iseBillPrintDisable.
     */
    public boolean getDisplayAutoPay() {
        return displayAutoPay;
    }

    public boolean getDisplayBillData() {
        return displayBillData;
    }

    public boolean getDisplayHourly() {
        return displayHourly;
    }

    public boolean getDisplayOutage() {
        return displayOutage;
    }

    public boolean getDisplayPayment() {
        return displayPayment;
    }

    public boolean getDisplayRate() {
        return displayRate;
    }

    public boolean getDisplayTemperature() {
        return displayTemperature;
    }

    public String getDisplayTemperatureBy() {
        return displayTemperatureBy;
    }

    public boolean getDisplayUsageInDollars() {
        return displayUsageInDollars;
    }

    public String getEstBillHigh() {
        return estBillHigh;
    }

    public String getEstBillLow() {
        return estBillLow;
    }

    public String getEstBillToDate() {
        return estBillToDate;
    }

    public boolean getIsMigrated() {
        return isMigrated;
    }

    public boolean getIsPrepaid() {
        return isPrepaid;
    }

    /**
     * Returns 0 for a new Account, the default of the primitive field.
     */
    public int getLastUsageId() {
        return lastUsageId;
    }

    public String getMessage() {
        return message;
    }

    public String getMigrateAppName() {
        return migrateAppName;
    }

    public String getMigrateAppStoreUrl() {
        return migrateAppStoreUrl;
    }

    public String getMigrateForceBy() {
        return migrateForceBy;
    }

    public String getMigrateIconUrl() {
        return migrateIconUrl;
    }

    public String getMigrateMessage() {
        return migrateMessage;
    }

    public String getMigratePlayStoreUrl() {
        return migratePlayStoreUrl;
    }

    public boolean getOutageElectricExtraInfo() {
        return outageElectricExtraInfo;
    }

    public boolean getOutageGasSelect() {
        return outageGasSelect;
    }

    public String getOutageURL() {
        return outageURL;
    }

    public boolean getOutageWaterSelect() {
        return outageWaterSelect;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /**
     * Returns recoveryPercent, the value written by setRecoveryBalance.
     */
    public String getRecoverPercent() {
        return recoveryPercent;
    }

    public String getRetailPaymentsUrl() {
        return retailPaymentsUrl;
    }

    public String getSuccessMigrateLogoutMessage() {
        return successMigrateLogoutMessage;
    }

    public String getSuccessMigrateMessage() {
        return successMigrateMessage;
    }

    public String getUnPaidBalance() {
        return unPaidBalance;
    }

    public String getUtilityRef() {
        return UtilityRef;
    }

    /**
     * The two eBill screen flags are read independently; nothing here makes them mutually
     * exclusive.
     */
    public boolean geteBillScreenEnableBoth() {
        return eBillScreenEnableBoth;
    }

    public boolean geteBillScreenEnabled() {
        return eBillScreenEnabled;
    }

    public boolean iseBillPrintDisable() {
        return eBillPrintDisable;
    }

    /**
     * Setters only assign the field; nothing is saved until the object is passed to an ORMLite
     * DAO.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountLogin(String accountLogin) {
        this.accountLogin = accountLogin;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String setAlertToken() {
        return alertToken;
    }

    public void setAppWebUIURL(String appWebUIURL) {
        this.appWebUIURL = appWebUIURL;
    }

    public void setBillDueDate(String billDueDate) {
        this.billDueDate = billDueDate;
    }

    public void setCisBalance(String cisBalance) {
        this.cisBalance = cisBalance;
    }

    public void setCisCurrentCharges(String cisCurrentCharges) {
        this.cisCurrentCharges = cisCurrentCharges;
    }

    public void setCisPastDue(String cisPastDue) {
        this.cisPastDue = cisPastDue;
    }

    public void setDaysLeft(String daysLeft) {
        this.daysLeft = daysLeft;
    }

    public void setDisplayAutoPay(boolean displayAutoPay) {
        this.displayAutoPay = displayAutoPay;
    }

    public void setDisplayBillData(boolean displayBillData) {
        this.displayBillData = displayBillData;
    }

    public void setDisplayOutage(boolean displayOutage) {
        this.displayOutage = displayOutage;
    }

    public void setDisplayPayment(boolean displayPayment) {
        this.displayPayment = displayPayment;
    }

    public void setDisplayRate(boolean displayRate) {
        this.displayRate = displayRate;
    }

    public void setDisplayTemperature(boolean displayTemperature) {
        this.displayTemperature = displayTemperature;
    }

    public void setDisplayTemperatureBy(String displayTemperatureBy) {
        this.displayTemperatureBy = displayTemperatureBy;
    }

    public void setDisplayUsageInDollars(boolean displayUsageInDollars) {
        this.displayUsageInDollars = displayUsageInDollars;
    }

    public void setEstBillHigh(String estBillHigh) {
        this.estBillHigh = estBillHigh;
    }

    public void setEstBillLow(String estBillLow) {
        this.estBillLow = estBillLow;
    }

    public void setEstBillToDate(String estBillToDate) {
        this.estBillToDate = estBillToDate;
    }

    /**
     * Writes displayHourly, the value read by getDisplayHourly.
     */
    public void setHourly(boolean displayHourly) {
        this.displayHourly = displayHourly;
    }

    public void setIsMigrated(boolean isMigrated) {
        this.isMigrated = isMigrated;
    }

    public void setIsPrepaid(boolean isPrepaid) {
        this.isPrepaid = isPrepaid;
    }

    /**
     * Accepts any int, including negatives; no range is enforced.
     */
    public void setLastUsageId(int lastUsageId) {
        this.lastUsageId = lastUsageId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMigrateAppName(String migrateAppName) {
        this.migrateAppName = migrateAppName;
    }

    public void setMigrateAppStoreUrl(String migrateAppStoreUrl) {
        this.migrateAppStoreUrl = migrateAppStoreUrl;
    }

    public void setMigrateForceBy(String migrateForceBy) {
        this.migrateForceBy = migrateForceBy;
    }

    public void setMigrateIconUrl(String migrateIconUrl) {
        this.migrateIconUrl = migrateIconUrl;
    }

    public void setMigrateMessage(String migrateMessage) {
        this.migrateMessage = migrateMessage;
    }

    public void setMigratePlayStoreUrl(String migratePlayStoreUrl) {
        this.migratePlayStoreUrl = migratePlayStoreUrl;
    }

    public void setOutageElectricExtraInfo(boolean outageElectricExtraInfo) {
        this.outageElectricExtraInfo = outageElectricExtraInfo;
    }

    public void setOutageGasSelect(boolean outageGasSelect) {
        this.outageGasSelect = outageGasSelect;
    }

    public String setOutageURL() {
        return outageURL;
    }

    public void setOutageWaterSelect(boolean outageWaterSelect) {
        this.outageWaterSelect = outageWaterSelect;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * Writes recoveryPercent, the value read by getRecoverPercent.
     */
    public void setRecoveryBalance(String recoveryPercent) {
        this.recoveryPercent = recoveryPercent;
    }

    public void setRetailPaymentsUrl(String retailPaymentsUrl) {
        this.retailPaymentsUrl = retailPaymentsUrl;
    }

    public void setSuccessMigrateLogoutMessage(String successMigrateLogoutMessage) {
        this.successMigrateLogoutMessage = successMigrateLogoutMessage;
    }

    public void setSuccessMigrateMessage(String successMigrateMessage) {
        this.successMigrateMessage = successMigrateMessage;
    }

    public void setUnPaidBalance(String unPaidBalance) {
        this.unPaidBalance = unPaidBalance;
    }

    /**
     * Assigns the capitalised UtilityRef field from the lowercase parameter.
     */
    public void setUtilityRef(String utilityRef) {
        this.UtilityRef = utilityRef;
    }

    public void seteBillPrintDisable(boolean eBillPrintDisable) {
        this.eBillPrintDisable = eBillPrintDisable;
    }

    public void seteBillScreenEnableBoth(boolean eBillScreenEnableBoth) {
        this.eBillScreenEnableBoth = eBillScreenEnableBoth;
    }

    /**
     * Writes eBillScreenEnabled, read back by geteBillScreenEnabled.
     */
    public void seteBillScreenEnabled(boolean eBillScreenEnabled) {
        this.eBillScreenEnabled = eBillScreenEnabled;
    }
}
