/*
 * Carries e-bill settings as Strings: whether e-bill is enabled, the email address, the push flag
 * and device, and a print value, plus a boolean result of an update. It has no ORMLite
 * annotations, so unlike the other models it maps to no table. Its fields are public and also
 * reached through accessors that read and write those same fields.
 */
package com.galnozo.myusage.models;

public class EBill {

	/**
	 * This is the only primitive field, so it reads false until set, while the String fields start
	 * as null.
	 */
	public boolean UpdateEbillDataResult;
	public String eBillEnabled;
	public String eBillEmail;
	public String eBillPushEnabled;
	public String eBillPushDevice;
	public String Print;

	public String getPrint() {
		return Print;
	}

	public String geteBillEmail() {
		return eBillEmail;
	}

	public String geteBillEnabled() {
		return eBillEnabled;
	}

	public String geteBillPushDevice() {
		return eBillPushDevice;
	}

	public String geteBillPushEnabled() {
		return eBillPushEnabled;
	}

	public boolean isUpdateEbillDataResult() {
		return UpdateEbillDataResult;
	}

	public void setPrint(String print) {
		Print = print;
	}

	public void setUpdateEbillDataResult(boolean updateEbillDataResult) {
		UpdateEbillDataResult = updateEbillDataResult;
	}

	public void seteBillEmail(String eBillEmail) {
		this.eBillEmail = eBillEmail;
	}

	public void seteBillEnabled(String eBillEnabled) {
		this.eBillEnabled = eBillEnabled;
	}

	public void seteBillPushDevice(String eBillPushDevice) {
		this.eBillPushDevice = eBillPushDevice;
	}

	public void seteBillPushEnabled(String eBillPushEnabled) {
		this.eBillPushEnabled = eBillPushEnabled;
	}

}
