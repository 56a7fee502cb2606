/*
 * Saves a set of web-service accounts into the local ORMLite database on a background thread, then
 * notifies registered listeners on the UI thread. doInBackground loads the stored accounts for one
 * login. It creates or updates each received account along with its alerts, meters, orders,
 * usages, bills and transactions, and replaces its messages. It then deletes every stored account
 * for that login that was not received, together with that account's dependent rows. Its result is
 * the first received account's login or an empty string, and this picks which listener callback
 * onPostExecute fires.
 */
package com.galnozo.myusage.orm;

import android.os.AsyncTask;
import android.util.Log;

import com.galnozo.myusage.models.Alert;
import com.galnozo.myusage.models.Bills;
import com.galnozo.myusage.models.Message;
import com.galnozo.myusage.models.Meter;
import com.galnozo.myusage.models.Order;
import com.galnozo.myusage.models.Transaction;
import com.galnozo.myusage.models.Usage;
import com.galnozo.myusage.models.ws.Account;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SaveAccountClient extends AsyncTask<Account, Void, String> {


    /**
     * These DAO handles are filled from DatabaseHelper at the start of doInBackground, so they
     * stay null until the task runs; the batch callables below read them on the worker thread.
     */
    protected Dao accountDao;
    protected Dao alertDao;
    protected Dao meterDao;
    protected Dao orderDao;
    protected Dao transactionDao;
    protected Dao usageDao;
    protected Dao messageDao;
    protected Dao billsDao;
    protected String accountLogin;

   /**
    * Holds AccountSavedEventListener objects in a raw list; onPostExecute casts it back to that
    * type when iterating, so only such listeners may be added.
    */
   protected List listeners = new ArrayList();
    public synchronized void addListener(AccountSavedEventListener l){
        listeners.add(l);
    }
    public SaveAccountClient()
    {
    }

    /**
     * Returns the login of accounts[0] when no SQLException escapes, otherwise an empty string. If
     * no accounts are passed and accountLogin is set, no received account can match, so every
     * stored account for that login is deleted with its dependents. That call returns an empty
     * string, which makes onPostExecute fire onAccountSaved. If neither is given, it returns at
     * once without touching the database.
     */
    protected String doInBackground(Account... accounts)
    {
        try
        {

            DatabaseHelper dbHelper = DatabaseHelper.getInstance(null);
            this.accountDao = dbHelper.getAccountDao();
            this.alertDao = dbHelper.getAlertDao();
            this.meterDao = dbHelper.getMeterDao();
            this.orderDao = dbHelper.getOrderDao();
            this.transactionDao = dbHelper.getTransactionDao();
            this.usageDao = dbHelper.getUsageDao();
            this.messageDao = dbHelper.getMessageDao();
            this.billsDao = dbHelper.getBillsDao();


            // The selection uses only the first account's login; every received account is then
            // matched by accountId against this single result list.
            QueryBuilder qb = accountDao.queryBuilder();
            if (accounts.length > 0){
                qb.where().eq("accountLogin", accounts[0].getAccountLogin());
            }else if (this.accountLogin != null){
                qb.where().eq("accountLogin", this.accountLogin);
            }else {
                return "";
            }


            List<com.galnozo.myusage.models.Account> dbAccounts = accountDao.query(qb.prepare());

            /** CREATE OR UPDATE ACCOUNTS AND ALL OF THEIR DEPENDENTS **/
            for (final Account account : accounts)
            {
                    // Find account in db list and remove it from the list if present

                    com.galnozo.myusage.models.Account dbAccount = null;

                    for (com.galnozo.myusage.models.Account accountInDb : dbAccounts){

                        // Example: login L has stored accounts A1, A2 and A3, and A1 and A3 are
                        // received. A1 and A3 are removed from dbAccounts here, leaving only A2
                        // for the delete loop after this loop.
                        if (account.getAccountId().equals(accountInDb.getAccountId())){
                            dbAccount = accountInDb;
                            break;
                        }
                    }
                    if (dbAccount != null){
                        dbAccounts.remove(dbAccount);
                    }

                    long start = System.currentTimeMillis();

                    // The account row is upserted first. Each dependent type then gets its own try
                    // block, so a failure in one, including a null list, is logged and the next
                    // type is still written.
                    accountDao.createOrUpdate(account);

                    try {

                        alertDao.callBatchTasks(new Callable<Object>() {
                            @Override
                            public Object call() throws SQLException {
                                for (Alert a_ : account.alerts)
                                    alertDao.createOrUpdate(a_);
                                return null;
                            }
                        });
                    }catch (Exception e){
                        Log.e(getClass().getName(),"Error writing to database",e);
                    }
                    try {
                        meterDao.callBatchTasks(new Callable<Object>() {
                            @Override
                            public Object call() throws SQLException {
                                for (Meter m_ : account.meters)
                                    meterDao.createOrUpdate(m_);
                                return null;
                            }
                        });
                    }catch (Exception e){
                        Log.e(getClass().getName(),"Error writing to database",e);
                    }

                    try {
                        orderDao.callBatchTasks(new Callable<Object>() {
                            @Override
                            public Object call() throws SQLException {
                                for (Order o_ : account.orders)
                                    orderDao.createOrUpdate(o_);
                                return null;
                            }
                        });
                    }catch (Exception e){
                        Log.e(getClass().getName(),"Error writing to database",e);
                    }

                    try {
                        usageDao.callBatchTasks(new Callable<Object>() {
                            @Override
                            public Object call() throws SQLException {
                                for (Usage u_ : account.usages)
                                    usageDao.createOrUpdate(u_);
                                return null;
                            }
                        });
                    }catch (Exception e){
                        Log.e(getClass().getName(),"Error writing to database",e);
                    }

                    try {
                        billsDao.callBatchTasks(new Callable<Object>() {
                            @Override
                            public Object call()  {
                             try {
                                 for (Bills b_ : account.bills) {
                                     if (b_ != null)
                                         billsDao.createOrUpdate(b_);
                                 }
                             }catch (Exception e){
                                 e.printStackTrace();
                             }
                              return null;
                            }
                        });
                    }catch (Exception e){
                        Log.e(getClass().getName(),"Error writing to database",e);
                    }

                    try {
                        transactionDao.callBatchTasks(new Callable<Object>() {
                            @Override
                            public Object call()  {
                                try {
                                    for (Transaction t_ : account.transactions) {
                                        if (t_ != null)
                                            transactionDao.createOrUpdate(t_);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        });
                    }catch (Exception e){
                        Log.e(getClass().getName(),"Error writing to database",e);
                    }

                    /** Delete old messages of this account before inserting the new ones **/
                    DeleteBuilder deleteBuilder = messageDao.deleteBuilder();
                    // Messages are replaced, not upserted: rows with this accountId are deleted
                    // and each received message is inserted with create. These calls sit outside
                    // any inner try, so a SQLException here jumps to the outer catch. That skips
                    // later accounts and the delete loop, and the call returns an empty string.
                    deleteBuilder.where().eq("accountId", account.getAccountId());
                    messageDao.delete(deleteBuilder.prepare());

                    for (Message m_ : account.messages)
                        messageDao.create(m_);
            }

            /** DELETE DB ACCOUNTS NOT IN THE RECEIVED LIST AND ALL OF THEIR DEPENDENTS **/
            for (com.galnozo.myusage.models.Account dbAccount : dbAccounts)
            {
                // Each dependent table is cleared by accountId before the account row itself is
                // deleted at the end of this iteration.
                List alerts = alertDao.queryForEq("accountId", dbAccount.getAccountId());
                if (alerts != null)
                    alertDao.delete(alerts);

                List meters = meterDao.queryForEq("accountId", dbAccount.getAccountId());
                if (meters != null)
                    meterDao.delete(meters);

                List orders = orderDao.queryForEq("accountId", dbAccount.getAccountId());
                if (orders != null)
                    orderDao.delete(orders);

                List transactions = transactionDao.queryForEq("accountId", dbAccount.getAccountId());
                if (transactions != null)
                    transactionDao.delete(transactions);

                List usages = usageDao.queryForEq("accountId", dbAccount.getAccountId());
                if (usages != null)
                    usageDao.delete(usages);

                List bills = billsDao.queryForEq("accountId", dbAccount.getAccountId());
                if (bills != null)
                    billsDao.delete(bills);

                List messages = messageDao.queryForEq("accountId", dbAccount.getAccountId());
                if (messages != null)
                    messageDao.delete(messages);

                accountDao.delete(dbAccount);
            }

            if(accounts.length>0)
                return accounts[0].getAccountLogin();
        } catch (SQLException e)
        {
            Log.e(this.getClass().getName(), "Error writing to database", e);

        }

       return "";
    }

    /**
     * Runs on the UI thread with the result of doInBackground. A non-empty login fires
     * onAccountSavedWithId. An empty one fires onAccountSaved, whether it came from no input, no
     * received accounts or a SQLException, so that callback alone does not mean a write succeeded.
     */
    @Override
    protected void onPostExecute(String accountLogin) {
        if (accountLogin != null && !accountLogin.equalsIgnoreCase("")){
            for (AccountSavedEventListener l : (List<AccountSavedEventListener>) listeners){
                    l.onAccountSavedWithId(accountLogin);
            }

        }else {

            for (AccountSavedEventListener l : (List<AccountSavedEventListener>) listeners){
                l.onAccountSaved();
            }

        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * This only matters if it is set before execute, and doInBackground reads it only when no
     * accounts are passed.
     */
    public void setAccountLogin(String accountLogin) {
        this.accountLogin = accountLogin;
    }
}
