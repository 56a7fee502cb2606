/*
 * Holds one subscription as a flat row of the ORMLite table "subscriptions", with contact,
 * definition, meter and parameter details stored as separate prefixed columns rather than as
 * related objects. Fields are read and written only through plain getters and setters, with no
 * checks or derived values, so any validation has to happen in callers. The class implements
 * Serializable so a row can be passed whole, and every field type here is serializable. Boolean
 * setters take boxed Boolean values and unbox them into primitive fields.
 */
package com.galnozo.myusage.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite maps each annotated field to a column named after the field, so renaming a field renames
 * its column and stops rows already stored under the old name from being read into it.
 */
@DatabaseTable(tableName = "subscriptions")
public class Subscriptions implements Serializable {

    /**
     * Primary key that comes with the row instead of being generated by the database. This class
     * has no accessor for it, so ORMLite fills it by reflection when loading, and a new object
     * holds null until ORMLite or a subclass sets it.
     */
    @DatabaseField(id = true)
    protected   Integer id;
    @DatabaseField
    protected   String accountId;
    @DatabaseField
    protected   String  activationNumber;
    @DatabaseField
    protected   String contact_Id;
    @DatabaseField
    protected   boolean contact_deleted;
    @DatabaseField
    protected   String contact_destination;
    @DatabaseField
    protected   boolean contact_enabled;
    @DatabaseField
    protected   String contact_name;
    @DatabaseField
    protected   String  contact_type;
    /**
     * Kept as one string column, and this class does no splitting or parsing of it.
     */
    @DatabaseField
    protected   String  days;
    @DatabaseField
    protected   boolean defination_enabled;
    @DatabaseField
    protected   String defination_identifier;
    @DatabaseField
    protected   String defination_name;
    @DatabaseField
    protected   boolean editable;
    @DatabaseField
    protected   boolean enabled;
    @DatabaseField
    protected   String meter_number;
    @DatabaseField
    protected   String meter_serviceType;
    @DatabaseField
    protected   String name;
    /**
     * notAfter and notBefore are kept as plain strings, not dates. Nothing here parses or compares
     * them, so any ordering or format check is up to the caller.
     */
    @DatabaseField
    protected   String notAfter;
    @DatabaseField
    protected   String notBefore;
    @DatabaseField
    protected   String parameter_Id;
    @DatabaseField
    protected   String parameter_name;
    /**
     * Boxed Double so a missing value can be stored as null, and callers that unbox the result of
     * getParameter_value must handle that case.
     */
    @DatabaseField
    protected   Double parameter_value;
    @DatabaseField
    protected   String sub_Id;
    @DatabaseField
    protected   boolean sub_default;
    @DatabaseField
    protected   String tooltipMessage;
    @DatabaseField
    protected   String definition_Id;
    @DatabaseField
    protected   String disabledReason;

    public String getAccountId() {
        return accountId;
    }

    public String getActivationNumber() {
        return activationNumber;
    }

    public String getContact_Id() {
        return contact_Id;
    }

    public String getContact_destination() {
        return contact_destination;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_type() {
        return contact_type;
    }

    public String getDays() {
        return days;
    }

    public String getDefination_identifier() {
        return defination_identifier;
    }

    public String getDefination_name() {
        return defination_name;
    }

    public String getDefinition_Id() {
        return definition_Id;
    }

    public String getDisabledReason() {
        return disabledReason;
    }

    public String getMeter_number() {
        return meter_number;
    }

    public String getMeter_serviceType() {
        return meter_serviceType;
    }

    public String getName() {
        return name;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public String getParameter_Id() {
        return parameter_Id;
    }

    public String getParameter_name() {
        return parameter_name;
    }

    public Double getParameter_value() {
        return parameter_value;
    }

    public String getSub_Id() {
        return sub_Id;
    }

    public String getTooltipMessage() {
        return tooltipMessage;
    }

    /**
     * Boolean getters use the is prefix and return the primitive value, which is false on a new
     * object until it is set.
     */
    public boolean isContact_deleted() {
        return contact_deleted;
    }

    public boolean isContact_enabled() {
        return contact_enabled;
    }

    public boolean isDefination_enabled() {
        return defination_enabled;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSub_default() {
        return sub_default;
    }

    /**
     * Setters assign the argument directly with no trimming or null check, so an empty or null
     * string is stored as given.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setActivationNumber(String activationNumber) {
        this.activationNumber = activationNumber;
    }

    public void setContact_Id(String contact_Id) {
        this.contact_Id = contact_Id;
    }

    /**
     * Takes a boxed Boolean but stores a primitive, so passing null throws NullPointerException on
     * unboxing. The same holds for the setters of contact_enabled, defination_enabled, editable,
     * enabled and sub_default.
     */
    public void setContact_deleted(Boolean contact_deleted) {
        this.contact_deleted = contact_deleted;
    }

    public void setContact_destination(String contact_destination) {
        this.contact_destination = contact_destination;
    }

    public void setContact_enabled(Boolean contact_enabled) {
        this.contact_enabled = contact_enabled;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setDefination_enabled(Boolean defination_enabled) {
        this.defination_enabled = defination_enabled;
    }

    public void setDefination_identifier(String defination_identifier) {
        this.defination_identifier = defination_identifier;
    }

    public void setDefination_name(String defination_name) {
        this.defination_name = defination_name;
    }

    public void setDefinition_Id(String definition_Id) {
        this.definition_Id = definition_Id;
    }

    public void setDisabledReason(String disabledReason) {
        this.disabledReason = disabledReason;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setMeter_number(String meter_number) {
        this.meter_number = meter_number;
    }

    public void setMeter_serviceType(String meter_serviceType) {
        this.meter_serviceType = meter_serviceType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public void setParameter_Id(String parameter_Id) {
        this.parameter_Id = parameter_Id;
    }

    public void setParameter_name(String parameter_name) {
        this.parameter_name = parameter_name;
    }

    /**
     * Unlike the boolean setters, this one keeps null as is, because the field itself is a boxed
     * Double.
     */
    public void setParameter_value(Double parameter_value) {
        this.parameter_value = parameter_value;
    }

    public void setSub_Id(String sub_Id) {
        this.sub_Id = sub_Id;
    }

    public void setSub_default(Boolean sub_default) {
        this.sub_default = sub_default;
    }

    public void setTooltipMessage(String tooltipMessage) {
        this.tooltipMessage = tooltipMessage;
    }
}
