/*
 * Opens and evolves the app's SQLite database through ORMLite. getInstance hands out one shared
 * helper and recreates it once the old one is closed. The first open of a new database file runs
 * onCreate, which builds a table for each of seventeen model classes. Opening a file stored at an
 * older version runs onUpgrade, which queues SQL by falling through a switch on the old version
 * and runs it in one transaction. Each DAO getter asks ORMLite for its DAO on first call and
 * caches it in a field of this helper.
 */
package com.galnozo.myusage.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galnozo.myusage.R;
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
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * File name of the database; a different name makes SQLiteOpenHelper open or create a separate
     * file, so existing rows would not be seen.
     */
    private static final String DATABASE_NAME = "myusage_dev_0.db";
    /**
     * Schema version compared with the one stored in the file: a lower stored value triggers
     * onUpgrade with that value as oldVersion. onUpgrade handles 1 through 19, so raising this to
     * 21 needs a case 20 placed before default, or files at 20 get no changes.
     */
    private static final int DATABASE_VERSION = 20;
    /**
     * Shared helper returned by getInstance; replaced whenever it is null or no longer open.
     */
    private static DatabaseHelper instance;
    /**
     * Each DAO field below stays null until its getter first runs, then holds the DAO for the life
     * of this helper; the second type parameter is the model's id type, e.g. String for Account
     * and Long for Bills.
     */
    private Dao<Account, String> accountDao;
    private Dao<Alert, Integer> alertDao;
    private Dao<AlertHistory, Integer> alertHistoryDao;
    private Dao<AlertTypes, Integer> alertTypesDao;
    private Dao<Bills, Long> billsDao;
    private Dao<Contacts, Integer> contactsDao;
    private Dao<HourlyUsage, Long> hourlyUsageDao;
    private Dao<Login, String> loginDao;
    private Dao<Message, Long> messageDao;
    private Dao<Meter, Long> meterDao;
    private Dao<Order, Long> orderDao;
    private Dao<Outage, Integer> outageDao;
    private Dao<Payment, Integer> paymentDao;
    private Dao<Subscriptions, Integer> subscriptionsDao;
    private Dao<Transaction, Long> transactionDao;
    private Dao<TransactionId, Integer> transactionIdDao;
    private Dao<Usage, Long> usageDao;

    /**
     * Private so callers go through getInstance. The null argument selects the default cursor
     * factory, and the raw resource supplies ORMLite's table config for the model classes.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * Synchronized so two threads cannot each build a helper. With a null context nothing is
     * created and the current instance is returned, which is null if none was ever made. A helper
     * whose connection has been closed is replaced by a new one, whose DAO fields start empty
     * again.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (context != null) {
            if (instance == null || !instance.isOpen()) {
                instance = new DatabaseHelper(context);
            }
        }

        return instance;
    }

    /**
     * Lazy pattern shared by every getter below: the first call asks ORMLite for the DAO and
     * stores it, and later calls return the stored one. If getDao throws, the field stays null, so
     * the next call tries again.
     */
    public Dao<Account, String> getAccountDao() throws SQLException {
        if (accountDao == null) {
            accountDao = getDao(Account.class);
        }

        return accountDao;
    }

    /**
     * Alert rows are keyed by Integer ids; cached the same way as the Account DAO.
     */
    public Dao<Alert, Integer> getAlertDao() throws SQLException {
        if (alertDao == null) {
            alertDao = getDao(Alert.class);
        }

        return alertDao;
    }

    public Dao<AlertHistory, Integer> getAlertHistoryDao() throws SQLException {
        if (alertHistoryDao == null) {
            alertHistoryDao = getDao(AlertHistory.class);
        }

        return alertHistoryDao;
    }

    /**
     * Only delegates to the superclass. After this, isOpen reports false, so the next getInstance
     * call builds a fresh helper; the DAO fields of this instance are not reset.
     */
    @Override
    public void close() {
        super.close();
    }

    public Dao<AlertTypes, Integer> getAlertTypesDao() throws SQLException {
        if (alertTypesDao == null) {
            alertTypesDao = getDao(AlertTypes.class);
        }

        return alertTypesDao;
    }

    /**
     * Bills are keyed by Long; the bills table comes from onCreate or from the raw SQL in
     * onUpgrade case 7.
     */
    public Dao<Bills, Long> getBillsDao() throws SQLException {
        if (billsDao == null) {
            billsDao = getDao(Bills.class);
        }

        return billsDao;
    }

    public Dao<Contacts, Integer> getContactsDao() throws SQLException {
        if (contactsDao == null) {
            contactsDao = getDao(Contacts.class);
        }

        return contactsDao;
    }

    public Dao<HourlyUsage, Long> getHourlyUsageDao() throws SQLException {
        if (hourlyUsageDao == null) {
            hourlyUsageDao = getDao(HourlyUsage.class);
        }

        return hourlyUsageDao;
    }

    /**
     * Login is keyed by a String id, like Account.
     */
    public Dao<Login, String> getLoginDao() throws SQLException {
        if (loginDao == null) {
            loginDao = getDao(Login.class);
        }

        return loginDao;
    }

    public Dao<Message, Long> getMessageDao() throws SQLException {
        if (messageDao == null) {
            messageDao = getDao(Message.class);
        }

        return messageDao;
    }

    public Dao<Meter, Long> getMeterDao() throws SQLException {
        if (meterDao == null) {
            meterDao = getDao(Meter.class);
        }

        return meterDao;
    }

    public Dao<Order, Long> getOrderDao() throws SQLException {
        if (orderDao == null) {
            orderDao = getDao(Order.class);
        }

        return orderDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Login.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Account.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Alert.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Meter.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Order.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Transaction.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Usage.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Bills.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, HourlyUsage.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Outage.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        // Message is created before Payment here, the reverse of the DatabaseConfigUtil list; each
        // createTable call stands on its own.
        try {
            TableUtils.createTable(connectionSource, Message.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Payment.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, TransactionId.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Subscriptions.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, Contacts.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, AlertHistory.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }

        try {
            TableUtils.createTable(connectionSource, AlertTypes.class);
        } catch (SQLException e) {
            Log.e(getClass().getName(), "Error creating database", e);
        }
    }

    /**
     * Triggered when the stored version is below DATABASE_VERSION; newVersion is not read. Worked
     * example: oldVersion 17 enters case 17 and falls through 18 and 19, queuing 1 + 9 + 1 = 11
     * ALTER statements, while oldVersion 19 queues just the appWebUIURL column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // handle known upgrades; each case falls through to all later ones
        ArrayList<String> upgradeQueries = new ArrayList<String>();
        // Because no case has a break, a new schema step goes in a new case placed just above
        // default, and it then also runs for every older version.
        switch (oldVersion) {
            // Version 1 files get the Message table directly through ORMLite instead of through
            // the queue; a failure is only logged, and the queued steps below still run.
            case 1:
                try {
                    TableUtils.createTable(connectionSource, Message.class);
                } catch (SQLException e) {
                    Log.e(getClass().getSimpleName(), "Error creating database", e);
                }
            // Version 2 clears rows from transactions, usages and orders; these files then reach
            // case 4 and clear transactions a second time, when it is already empty.
            case 2:
                upgradeQueries.add("DELETE FROM transactions");
                upgradeQueries.add("DELETE FROM usages");
                upgradeQueries.add("DELETE FROM orders");
            // Version 3 shares case 4's work.
            case 3:
            case 4:
                upgradeQueries.add("DELETE FROM transactions");
            case 5:
                // ADD COLUMN fails in SQLite when the column already exists, which aborts the
                // whole queued batch at execution time; DEFAULT FALSE gives existing rows a value
                // for the new flags.
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN displayRate BOOLEAN DEFAULT FALSE");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN outageURL TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN alertToken TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN outageElectricExtraInfo BOOLEAN DEFAULT FALSE");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN outageWaterSelect BOOLEAN DEFAULT FALSE");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN outageGasSelect BOOLEAN DEFAULT FALSE");
                upgradeQueries.add("ALTER TABLE meters ADD COLUMN locationLat TEXT");
                upgradeQueries.add("ALTER TABLE meters ADD COLUMN locationLon TEXT");
            case 6:
                // IF NOT EXISTS turns these creations into no-ops where the tables are already
                // present.
                upgradeQueries.add("CREATE TABLE IF NOT EXISTS payment(id INTEGER AUTO_INCREMENT , accountId VARCHAR, paymentDate DATETIME , amount VARCHAR)");
                upgradeQueries.add("CREATE TABLE IF NOT EXISTS transactionId(id INTEGER AUTO_INCREMENT , accountId VARCHAR, paymentTransactionId VARCHAR)");
            case 7:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN displayBillData BOOLEAN DEFAULT FALSE");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN cisBalance TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN unPaidBalance TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN recoveryPercent TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN daysLeft TEXT");
                // Only files at version 7 or older create bills here, and case 11 later adds
                // pdfUrl to it in the same queue, so the CREATE always precedes that ALTER.
                upgradeQueries.add("CREATE TABLE IF NOT EXISTS bills(id INTEGER PRIMARY KEY, accountId VARCHAR, billDate DATETIME, dueDate DATETIME , totalBill VARCHAR)");
            case 8:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN retailPaymentsUrl TEXT");
            case 9:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN alertVersion TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN billDueDate TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN estBillToDate TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN estBillLow TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN estBillHigh TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN displayAutoPay BOOLEAN DEFAULT FALSE");


                // Version 9 and older files create subscriptions, alertTypes, contacts and
                // alertHistory here and then, falling into case 10, queue the identical four
                // statements again; IF NOT EXISTS makes the second set no-ops.
                upgradeQueries.add("CREATE TABLE IF NOT EXISTS subscriptions(id INTEGER PRIMARY KEY, accountId VARCHAR ,sub_Id TEXT, name TEXT, enabled BOOLEAN DEFAULT FALSE," +
                        "editable BOOLEAN DEFAULT FALSE,sub_default BOOLEAN DEFAULT FALSE,definition_Id TEXT,disabledReason TEXT,tooltipMessage TEXT, activationNumber TEXT,notAfter TEXT," +
                        "notBefore TEXT,contact_Id TEXT,contact_deleted BOOLEAN DEFAULT FALSE, contact_destination TEXT, contact_enabled BOOLEAN DEFAULT FALSE , contact_name TEXT, contact_type TEXT," +
                        "days TEXT,defination_enabled BOOLEAN DEFAULT FALSE,defination_name TEXT,defination_identifier TEXT, meter_number TEXT,meter_serviceType TEXT, parameter_Id TEXT," +
                        "parameter_name TEXT,parameter_value TEXT)");

                upgradeQueries.add("CREATE TABLE IF NOT EXISTS alertTypes(id INTEGER PRIMARY KEY, accountId VARCHAR, name TEXT, isMeterSpecific BOOLEAN DEFAULT FALSE, isTimeEditable BOOLEAN DEFAULT FALSE, emailDefaultFrom TEXT, emailDefaultTo TEXT, " +
                        "emailMaxSubscription TEXT, phoneDefaultFrom TEXT, phoneDefaultTo TEXT, phoneMaxSubscription TEXT, smsDefaultFrom TEXT, smsDefaultTo TEXT, " +
                        "smsMaxSubscription TEXT, pushDefaultFrom TEXT, pushDefaultTo TEXT, pushMaxSubscription TEXT, parameterId TEXT,parameterDataType TEXT,parameterName TEXT)");


                upgradeQueries.add("CREATE TABLE IF NOT EXISTS contacts(id INTEGER PRIMARY KEY, accountId VARCHAR, contactEditable BOOLEAN DEFAULT FALSE, " +
                        "activated BOOLEAN DEFAULT FALSE, destination TEXT ,activationNumber TEXT ,disabledReason TEXT , enabled BOOLEAN DEFAULT FALSE, contact_Id TEXT, name TEXT, pushToken TEXT," +
                        " stopped BOOLEAN DEFAULT FALSE, type TEXT)");

                upgradeQueries.add("CREATE TABLE IF NOT EXISTS alertHistory(id INTEGER PRIMARY KEY, accountId VARCHAR, alertType TEXT, contactMethod TEXT , dateTime TEXT," +
                        "destination TEXT, status TEXT,data TEXT)");
            case 10:
                // Only version 10 files start here, so for them this set is what creates the four
                // tables.
                upgradeQueries.add("CREATE TABLE IF NOT EXISTS subscriptions(id INTEGER PRIMARY KEY, accountId VARCHAR ,sub_Id TEXT, name TEXT, enabled BOOLEAN DEFAULT FALSE," +
                        "editable BOOLEAN DEFAULT FALSE,sub_default BOOLEAN DEFAULT FALSE,definition_Id TEXT,disabledReason TEXT,tooltipMessage TEXT, activationNumber TEXT,notAfter TEXT," +
                        "notBefore TEXT,contact_Id TEXT,contact_deleted BOOLEAN DEFAULT FALSE, contact_destination TEXT, contact_enabled BOOLEAN DEFAULT FALSE , contact_name TEXT, contact_type TEXT," +
                        "days TEXT,defination_enabled BOOLEAN DEFAULT FALSE,defination_name TEXT,defination_identifier TEXT, meter_number TEXT,meter_serviceType TEXT, parameter_Id TEXT," +
                        "parameter_name TEXT,parameter_value TEXT)");

                upgradeQueries.add("CREATE TABLE IF NOT EXISTS alertTypes(id INTEGER PRIMARY KEY, accountId VARCHAR, name TEXT, isMeterSpecific BOOLEAN DEFAULT FALSE, isTimeEditable BOOLEAN DEFAULT FALSE, emailDefaultFrom TEXT, emailDefaultTo TEXT, " +
                        "emailMaxSubscription TEXT, phoneDefaultFrom TEXT, phoneDefaultTo TEXT, phoneMaxSubscription TEXT, smsDefaultFrom TEXT, smsDefaultTo TEXT, " +
                        "smsMaxSubscription TEXT, pushDefaultFrom TEXT, pushDefaultTo TEXT, pushMaxSubscription TEXT, parameterId TEXT,parameterDataType TEXT,parameterName TEXT)");

                upgradeQueries.add("CREATE TABLE IF NOT EXISTS contacts(id INTEGER PRIMARY KEY, accountId VARCHAR, contactEditable BOOLEAN DEFAULT FALSE, " +
                        "activated BOOLEAN DEFAULT FALSE, destination TEXT ,activationNumber TEXT ,disabledReason TEXT , enabled BOOLEAN DEFAULT FALSE, contact_Id TEXT, name TEXT, pushToken TEXT," +
                        " stopped BOOLEAN DEFAULT FALSE, type TEXT)");

                upgradeQueries.add("CREATE TABLE IF NOT EXISTS alertHistory(id INTEGER PRIMARY KEY, accountId VARCHAR, alertType TEXT, contactMethod TEXT , dateTime TEXT," +
                        "destination TEXT, status TEXT,data TEXT)");
            case 11:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN eBillScreenEnabled BOOLEAN DEFAULT FALSE");
                // Needs the bills table, which older files got in case 7.
                upgradeQueries.add("ALTER TABLE bills ADD COLUMN pdfUrl TEXT");
            case 12:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN eBillScreenEnableBoth BOOLEAN DEFAULT FALSE");
            case 13:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN UtilityRef TEXT");
            case 14:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN eBillPrintDisable BOOLEAN DEFAULT FALSE");
            case 15:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN cisCurrentCharges TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN cisPastDue TEXT");
            case 16:
                // These alertTypes columns rely on the table from case 9 or 10.
                upgradeQueries.add("ALTER TABLE alertTypes ADD COLUMN parameterCurrency TEXT");
                upgradeQueries.add("ALTER TABLE alertTypes ADD COLUMN parameterMaxThreshold TEXT");
                upgradeQueries.add("ALTER TABLE alertTypes ADD COLUMN parameterMinThreshold TEXT");
            case 17:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN accountStatus TEXT");
            case 18:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN isMigrated BOOLEAN DEFAULT FALSE");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN migrateAppStoreUrl TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN migratePlayStoreUrl TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN migrateForceBy DATETIME");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN migrateMessage TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN migrateIconUrl TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN migrateAppName TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN successMigrateMessage TEXT");
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN successMigrateLogoutMessage TEXT");
            case 19:
                upgradeQueries.add("ALTER TABLE accounts ADD COLUMN appWebUIURL TEXT");
            // Versions outside 1 to 19, such as 0 or DATABASE_VERSION itself, queue nothing.
            default:
                // skip those upgrades
        }

        // Every case from 1 to 19 queues at least one statement, so this returns only when default
        // was entered directly, and no empty transaction is opened.
        if (upgradeQueries.isEmpty()) return;

        // All queued statements run in one transaction. If any execSQL throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back every queued statement,
        // and the exception leaves onUpgrade, so the stored version stays at oldVersion.
        sqLiteDatabase.beginTransaction();
        try {
            // Statements run in queue order, which follows ascending case order, so a CREATE
            // queued in this upgrade precedes the ALTERs that later cases add to the same table.
            for (String query : upgradeQueries) {
                sqLiteDatabase.execSQL(query);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Outage is keyed by Integer; cached like the others.
     */
    public Dao<Outage, Integer> getOutageDao() throws SQLException {
        if (outageDao == null) {
            outageDao = getDao(Outage.class);
        }

        return outageDao;
    }

    public Dao<Payment, Integer> getPaymentDao() throws SQLException {
        if (paymentDao == null) {
            paymentDao = getDao(Payment.class);
        }

        return paymentDao;
    }

    public Dao<Subscriptions, Integer> getSubscriptionsDao() throws SQLException {
        if (subscriptionsDao == null) {
            subscriptionsDao = getDao(Subscriptions.class);
        }

        return subscriptionsDao;
    }

    public Dao<Transaction, Long> getTransactionDao() throws SQLException {
        if (transactionDao == null) {
            transactionDao = getDao(Transaction.class);
        }

        return transactionDao;
    }

    public Dao<TransactionId, Integer> getTransactionIdDao() throws SQLException {
        if (transactionIdDao == null) {
            transactionIdDao = getDao(TransactionId.class);
        }

        return transactionIdDao;
    }

    /**
     * Usage DAO, keyed by Long and cached like the rest.
     */
    public Dao<Usage, Long> getUsageDao() throws SQLException {
        if (usageDao == null) {
            usageDao = getDao(Usage.class);
        }

        return usageDao;
    }
}
