/*
 * Extends ORMLite's config utility and holds the list of model classes that map to SQLite tables.
 * The list has the same seventeen classes that DatabaseHelper.onCreate creates tables for, and
 * DatabaseHelper loads its table config from a raw resource. A new model class therefore belongs
 * in this list as well as in onCreate and onUpgrade.
 */
package com.galnozo.myusage.orm;

import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.Alert;
import com.galnozo.myusage.models.AlertHistory;
import com.galnozo.myusage.models.AlertTypes;
import com.galnozo.myusage.models.Bills;
import com.galnozo.myusage.models.Contacts;
import com.galnozo.myusage.models.HourlyUsage;
import com.galnozo.myusage.models.Login;
import com.galnozo.myusage.models.Message;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.models.Order;
import com.galnozo.myusage.models.Outage;
import com.galnozo.myusage.models.Payment;
import com.galnozo.myusage.models.Subscriptions;
import com.galnozo.myusage.models.Transaction;
import com.galnozo.myusage.models.TransactionId;
import com.galnozo.myusage.models.Usage;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    /**
     * Same classes as onCreate, but here Payment comes before Message.
     */
    private static final Class<?>[] modelClasses = new Class[]{
            //sqlite <=> java class mapping
            Login.class,
            Account.class,
            Alert.class,
            Meter.class,
            Order.class,
            Transaction.class,
            Usage.class,
            Bills.class,
            HourlyUsage.class,
            Outage.class,
            Payment.class,
            Message.class,
            TransactionId.class,
            Subscriptions.class,
            Contacts.class,
            AlertHistory.class,
            AlertTypes.class};
}
