/*
 * Maps an account element from a SOAP response into the shared account model and builds its child
 * lists. mapFromSoapObject copies attributes into inherited fields, turning flag strings into
 * booleans, then calls the seven list mappers. Each list mapper finds a named container property,
 * builds one child model per entry, keeps only children whose own mapping returns true, and stamps
 * them with this account's id. Because children copy accountId, the attribute pass must finish
 * before the list mappers run.
 */
package com.galnozo.myusage.models.ws;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Account extends com.galnozo.myusage.models.Account implements IMapSoapObject {
	/**
	 * Attribute names that mapFromSoapObject looks up on the account element. They are public,
	 * static and not final, so reassigning one changes every later lookup. The child containers
	 * are found by literal property names inside the list mappers instead.
	 */
	public static String SOAP_ACCOUNT_ID = "AccountID";
	public static String SOAP_OWNER_NAME = "Name";
	public static String SOAP_IS_PREPAID = "IsPrepaid";
	public static String SOAP_DISPLAY_USAGE_IN_DOLLARS = "DisplayUsageInDollars";
	public static String SOAP_DISPLAY_TEMPERATURE = "DisplayTemperature";
	public static String SOAP_DISPLAY_TEMPERATURE_BY = "DisplayTemperatureBy";
	public static String SOAP_DISPLAY_PAYMENT = "DisplayPayment";
	public static String SOAP_DISPLAY_OUTAGE = "DisplayOutage";
	public static String SOAP_DISPLAY_HOURLY = "DisplayHourly";
	public static String SOAP_DISPLAY_RATE = "DisplayRate";
	public static String SOAP_UTILITY_REF = "UtilityRef";
	public static String SOAP_CIS_BALANCE = "CISBalance";
	public static String SOAP_CIS_CURRENT_CHARGES = "CISCurrentCharges";
	public static String SOAP_CIS_PAST_DUE = "CISPastDue";
	public static String SOAP_UNPAID_BALANCE = "UnpaidBalance";
	public static String SOAP_RECOVERY_PERCENT = "RecoveryPercent";
	public static String SOAP_DAYS_LEFT = "DaysLeft";
	public static String SOAP_RETAIL_PAYMENTS_URL = "RetailPaymentURL";
	public static String SOAP_EST_BILL_TO_DATE = "EstBillToDate";
	public static String SOAP_EST_BILL_LOW = "EstBillLow";
	public static String SOAP_EST_BILL_HIGH = "EstBillHigh";
	public static String SOAP_BILL_DUE_DATE = "DueDate";
	public static String SOAP_DISPLAY_AUTO_PAY = "DisplayAutoPay";
	public static String SOAP_DISPLAY_BILLDATA = "DisplayBillData";
	public static String SOAP_OUTAGE_ELECTRIC_INFO = "OutageElectricExtraInfo";
	public static String SOAP_OUTAGE_WATER_SELECT = "OutageWaterSelect";
	public static String SOAP_OUTAGE_GAS_SELECT = "OutageGasSelect";
	public static String SOAP_ALERT_TOKEN = "AlertToken";
	public static String SOAP_ALERT_VERSION = "AlertVersion";
	public static String SOAP_OUTAGE_URL = "OutageURL";
	public static String SOAP_EBILL_SCREEN_ENABLED = "eBillScreenEnabled";
	public static String SOAP_EBILL_SCREEN_ENABLED_BOTH = "eBillScreenEnableBoth";
	public static String SOAP_EBILL_PRINT_DISABLED = "eBillPrintDisable";
	public static String SOAP_APPWEBUIURL = "AppWebUIURL";
	public static String SOAP_ACCOUNT_STATUS = "AccountStatus";
	public static String SOAP_IS_MIGRATED = "isMigrated";
	public static String SOAP_MIGRATE_PLAY_STORE_URL = "migratePlayStoreUrl";
	public static String SOAP_MIGRATE_APP_STORE_URL = "migrateAppStoreUrl";
	public static String SOAP_MIGRATE_ICON_URL = "migrateIconUrl";
	public static String SOAP_MIGRATE_FORCE_BY = "migrateForceBy";
	public static String SOAP_MIGRATE_MESSAGE = "migrateMessage";
	public static String SOAP_MIGRATE_APP_NAME = "migrateAppName";
	public static String SOAP_MIGRATE_SUCCESS_MESSAGE = "successMigrateMessage";
	public static String SOAP_MIGRATE_LOGOUT_SUCCESS_MESSAGE  = "successMigrateLogoutMessage";
	
	/**
	 * Child lists filled by the mappers below. Each mapper call replaces its list with a new one,
	 * so after mapFromSoapObject none of these is null, though any may be empty.
	 */
	public List<Meter> meters;
	public List<Order> orders;
	public List<Transaction> transactions;
	public List<Usage> usages;
	public List<Alert> alerts;
	public List<Bills> bills;
	public List<Message> messages;
	
	@Override
	public boolean mapFromSoapObject(SoapObject soapObj) {
		// These first reads have no hasAttribute guard. Flags go through Boolean.parseBoolean,
		// which yields true only for the text "true" in any letter case: "TRUE" gives true, while
		// "1", "yes" or null give false.
		accountId = (String) soapObj.getAttribute(SOAP_ACCOUNT_ID);
		ownerName = (String) soapObj.getAttribute(SOAP_OWNER_NAME);
		isPrepaid = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_IS_PREPAID));
		displayUsageInDollars = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_DISPLAY_USAGE_IN_DOLLARS));
		displayTemperature = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_DISPLAY_TEMPERATURE));
		displayTemperatureBy = (String) soapObj.getAttribute(SOAP_DISPLAY_TEMPERATURE_BY);
		displayPayment = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_DISPLAY_PAYMENT));
		displayOutage = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_DISPLAY_OUTAGE));
		displayHourly = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_DISPLAY_HOURLY));
		displayRate = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_DISPLAY_RATE));
		
		
		// An absent OutageURL is stored as an empty string rather than left as it was, so
		// re-mapping an element without it clears an earlier URL.
		if (soapObj.hasAttribute(SOAP_OUTAGE_URL)) 
			outageURL = (String) soapObj.getAttribute(SOAP_OUTAGE_URL);
		else
			outageURL = "";
		
		alertToken = (String) soapObj.getAttribute(SOAP_ALERT_TOKEN);
		alertVersion = (String) soapObj.getAttribute(SOAP_ALERT_VERSION);
		outageElectricExtraInfo = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_OUTAGE_ELECTRIC_INFO));
		outageWaterSelect = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_OUTAGE_WATER_SELECT));
		outageGasSelect = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_OUTAGE_GAS_SELECT));
		displayBillData = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_DISPLAY_BILLDATA));
		
		// Balance, recovery and days-left values are kept as the raw attribute strings; no number
		// parsing happens here.
		cisBalance = (String) soapObj.getAttribute(SOAP_CIS_BALANCE);
		unPaidBalance = (String) soapObj.getAttribute(SOAP_UNPAID_BALANCE);
		recoveryPercent = (String) soapObj.getAttribute(SOAP_RECOVERY_PERCENT);
		daysLeft = (String) soapObj.getAttribute(SOAP_DAYS_LEFT);
		
		// From here on, most reads are guarded. When the attribute is missing, the field keeps
		// whatever value it already had.
		if (soapObj.hasAttribute(SOAP_RETAIL_PAYMENTS_URL))
			retailPaymentsUrl = (String) soapObj.getAttribute(SOAP_RETAIL_PAYMENTS_URL);
		
		setEstBillToDate((String) soapObj.getAttribute(SOAP_EST_BILL_TO_DATE));
		setEstBillLow((String) soapObj.getAttribute(SOAP_EST_BILL_LOW));
		setEstBillHigh((String) soapObj.getAttribute(SOAP_EST_BILL_HIGH));
		setBillDueDate((String) soapObj.getAttribute(SOAP_BILL_DUE_DATE));
		
		if (soapObj.hasAttribute(SOAP_DISPLAY_AUTO_PAY))
			displayAutoPay = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_DISPLAY_AUTO_PAY));
		
		if(soapObj.hasAttribute(SOAP_EBILL_SCREEN_ENABLED))
			eBillScreenEnabled = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_EBILL_SCREEN_ENABLED));
		
		if (soapObj.hasAttribute(SOAP_EBILL_SCREEN_ENABLED_BOTH))
			eBillScreenEnableBoth = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_EBILL_SCREEN_ENABLED_BOTH));
		
		if (soapObj.hasAttribute(SOAP_EBILL_PRINT_DISABLED))
			eBillPrintDisable = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_EBILL_PRINT_DISABLED));
		
		if(soapObj.hasAttribute(SOAP_UTILITY_REF))
			UtilityRef = (String) soapObj.getAttribute(SOAP_UTILITY_REF);

		if(soapObj.hasAttribute(SOAP_CIS_CURRENT_CHARGES))
			cisCurrentCharges = (String) soapObj.getAttribute(SOAP_CIS_CURRENT_CHARGES);
		
		if(soapObj.hasAttribute(SOAP_CIS_PAST_DUE))
			cisPastDue = (String) soapObj.getAttribute(SOAP_CIS_PAST_DUE);
		
		if(soapObj.hasAttribute(SOAP_IS_MIGRATED))
			isMigrated = Boolean.parseBoolean((String) soapObj.getAttribute(SOAP_IS_MIGRATED));
		
		if(soapObj.hasAttribute(SOAP_MIGRATE_PLAY_STORE_URL))
			migratePlayStoreUrl = (String) soapObj.getAttribute(SOAP_MIGRATE_PLAY_STORE_URL);

		if(soapObj.hasAttribute(SOAP_MIGRATE_APP_STORE_URL))
			migrateAppStoreUrl = (String) soapObj.getAttribute(SOAP_MIGRATE_APP_STORE_URL);
		
		if(soapObj.hasAttribute(SOAP_MIGRATE_ICON_URL))
			migrateIconUrl = (String) soapObj.getAttribute(SOAP_MIGRATE_ICON_URL);
		
		if(soapObj.hasAttribute(SOAP_MIGRATE_FORCE_BY))
			migrateForceBy = (String) soapObj.getAttribute(SOAP_MIGRATE_FORCE_BY);
		
		if(soapObj.hasAttribute(SOAP_MIGRATE_MESSAGE))
			migrateMessage = (String) soapObj.getAttribute(SOAP_MIGRATE_MESSAGE);
		
		if(soapObj.hasAttribute(SOAP_MIGRATE_APP_NAME))
			migrateAppName = (String) soapObj.getAttribute(SOAP_MIGRATE_APP_NAME);
		
		if(soapObj.hasAttribute(SOAP_MIGRATE_SUCCESS_MESSAGE))
			successMigrateMessage = (String) soapObj.getAttribute(SOAP_MIGRATE_SUCCESS_MESSAGE);
		
		if(soapObj.hasAttribute(SOAP_MIGRATE_LOGOUT_SUCCESS_MESSAGE))
			successMigrateLogoutMessage = (String) soapObj.getAttribute(SOAP_MIGRATE_LOGOUT_SUCCESS_MESSAGE);
		
		if(soapObj.hasAttribute(SOAP_ACCOUNT_STATUS))
			accountStatus = (String) soapObj.getAttribute(SOAP_ACCOUNT_STATUS);
		
		if(soapObj.hasAttribute(SOAP_APPWEBUIURL))
			appWebUIURL = (String) soapObj.getAttribute(SOAP_APPWEBUIURL);
		
		// The child lists run last because every mapper copies this.accountId onto its children.
		// Moved above the accountId read, they would stamp children with a stale or missing id.
		// Their order among themselves does not matter, since each writes only its own list.
		mapAlerts(soapObj);
		mapMeters(soapObj);
		mapOrders(soapObj);
		mapTransactions(soapObj);
		mapUsages(soapObj);
		mapMessages(soapObj);
		mapBills(soapObj);
		
		// Always true. A child rejected by its own mapper is dropped silently rather than failing
		// the account.
		return true;
	}

	/**
	 * Walks the "Meters" container by index and keeps only meters whose own mapping returns true,
	 * setting the account id after mapping. A null container leaves the list empty. For example,
	 * three entries where the second fails to map give a two-element list.
	 */
	public boolean mapMeters(SoapObject soapObj) {
		meters = new ArrayList<Meter>();
		SoapObject soapMeters = (SoapObject) soapObj.getProperty("Meters");
		SoapObject soapMeter;
		Meter meter;
		if (soapMeters != null) {
			int numSoapMeters = soapMeters.getPropertyCount();
			for (int i=0; i<numSoapMeters; i++) {
				// Each entry is cast straight to SoapObject, so a primitive entry here would throw
				// ClassCastException; only mapMessages accepts both forms.
				soapMeter = (SoapObject) soapMeters.getProperty(i);
				meter = new Meter();
				if (meter.mapFromSoapObject(soapMeter)) {
					meter.setAccountId(this.accountId);
					meters.add(meter);
				}
			}
		}
		return true;
	}

	/**
	 * Same pattern over "Orders": the id is set only on orders that mapped successfully.
	 */
	public boolean mapOrders(SoapObject soapObj) {
		orders = new ArrayList<Order>();
		SoapObject soapOrders = (SoapObject) soapObj.getProperty("Orders");
		SoapObject soapOrder;
		Order order;
		if (soapOrders != null) {
			int numSoapOrders = soapOrders.getPropertyCount();
			for (int i=0; i<numSoapOrders; i++) {
				soapOrder = (SoapObject) soapOrders.getProperty(i);
				order = new Order();
				if (order.mapFromSoapObject(soapOrder)) {
					order.setAccountId(this.accountId);
					orders.add(order);
				}
			}
		}
		return true;
	}

	/**
	 * Same loop over "Bills", but the account id is set before the child mapping runs, so it is
	 * already present while the bill maps. A bill that fails mapping is still discarded.
	 */
	public boolean mapBills(SoapObject soapObj) {
		bills = new ArrayList<Bills>();
		SoapObject soapBills = (SoapObject) soapObj.getProperty("Bills");
		SoapObject soapBill;
		Bills bill;
		if (soapBills != null) {
			int numSoapOrders = soapBills.getPropertyCount();
			for (int i=0; i<numSoapOrders; i++) {
				soapBill = (SoapObject) soapBills.getProperty(i);
				bill = new Bills();
				bill.setAccountId(this.accountId);
				if (bill.mapFromSoapObject(soapBill)) {
					bills.add(bill);
				}
			}
		}
		return true;
	}
	
	/**
	 * Like mapBills, this sets the account id on each transaction before mapping it, then keeps
	 * only successful ones.
	 */
	public boolean mapTransactions(SoapObject soapObj) {
		transactions = new ArrayList<Transaction>();
		SoapObject soapTransactions = (SoapObject) soapObj.getProperty("Transactions");
		SoapObject soapTransaction;
		Transaction transaction;
		if (soapTransactions != null) {
			int numSoapTransactions = soapTransactions.getPropertyCount();
			for (int i=0; i<numSoapTransactions; i++) {
				soapTransaction = (SoapObject) soapTransactions.getProperty(i);
				transaction = new Transaction();
				transaction.setAccountId(this.accountId);
				if (transaction.mapFromSoapObject(soapTransaction)) {
					transactions.add(transaction);
				}
			}
		}
		return true;
	}
	
	/**
	 * Collects "Alerts". An alert whose Complete date fails to parse returns false from
	 * Alert.mapFromSoapObject and is left out.
	 */
	public boolean mapAlerts(SoapObject soapObj) {
		alerts = new ArrayList<Alert>();
		SoapObject soapAlerts = (SoapObject) soapObj.getProperty("Alerts");
		SoapObject soapAlert;
		Alert alert;
		if (soapAlerts != null) {
			int numSoapAlerts = soapAlerts.getPropertyCount();
			for (int i=0; i<numSoapAlerts; i++) {
				soapAlert = (SoapObject) soapAlerts.getProperty(i);
				alert = new Alert();
				if (alert.mapFromSoapObject(soapAlert)) {
					alert.setAccountId(this.accountId);
					alerts.add(alert);
				}
			}
		}
		return true;
	}
	
	/**
	 * Same pattern for "Usages": map first, then stamp the id on the entries that are kept.
	 */
	public boolean mapUsages(SoapObject soapObj) {
		usages = new ArrayList<Usage>();
		SoapObject soapUsages = (SoapObject) soapObj.getProperty("Usages");
		SoapObject soapUsage;
		Usage usage;
		if (soapUsages != null) {
			int numSoapUsages = soapUsages.getPropertyCount();
			for (int i=0; i<numSoapUsages; i++) {
				soapUsage = (SoapObject) soapUsages.getProperty(i);
				usage = new Usage();
				if (usage.mapFromSoapObject(soapUsage)) {
					usage.setAccountId(this.accountId);				
					usages.add(usage);
				}
			}
		}
		return true;
	}
	
	/**
	 * Entries are dispatched on their runtime type instead of being cast, because a message may
	 * arrive as a plain text value or as a nested element.
	 */
	public boolean mapMessages(SoapObject soapObj) {
		messages = new ArrayList<Message>();
		SoapObject soapMessages = (SoapObject) soapObj.getProperty("Messages");
		Message message;
		if (soapMessages != null) {
			int numSoapMessages = soapMessages.getPropertyCount();
			for (int i=0; i<numSoapMessages; i++) {
				
				//Message can come as message or as <Message>..</Message>
				Object soapMessage = soapMessages.getProperty(i);
				
				message = new Message();
				// A non-SoapObject entry is cast to SoapPrimitive and mapped from its text, while
				// a nested element goes through mapFromSoapObject. In both branches, only a
				// successful mapping is stamped with the id and kept.
				if (!(soapMessage instanceof SoapObject) && message.mapFromSoapPrimitive((SoapPrimitive) soapMessage)) {
					message.setAccountId(this.accountId);
					messages.add(message);
				} else if (soapMessage instanceof SoapObject && message.mapFromSoapObject((SoapObject) soapMessage)) {
					message.setAccountId(this.accountId);
					messages.add(message);
				}
				
				
			}
		}
		return true;
	}

	/**
	 * Builds a new SoapObject with no properties or attributes; none of this account's fields or
	 * lists are written into it.
	 */
	public SoapObject mapToSoapObject() {
		SoapObject soapObj = new SoapObject();
		return soapObj;
	}

}
