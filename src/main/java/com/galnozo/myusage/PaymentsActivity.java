/*
 * Shows one account's payment history, cached in a local ORMLite database, and launches the
 * add-funds, retail cash checkout and auto-pay screens. onCreate reads accountId, token and flags
 * from the intent, binds views, renders cached rows and subscribes to three view-model LiveData
 * streams. Each button starts a view-model request, and its result comes back through an observer
 * to a handle*Result method. A payments result replaces the stored Payment rows, then re-queries
 * and redraws the list. A URL result opens AddFundsActivity or AutoPayRechargeActivity, whose
 * outcome returns through onActivityResult. The single progressDialog field is replaced by each
 * request and dismissed by its handlers, onResume and onDestroy.
 */
package com.galnozo.myusage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.adapter.PaymentListAdapter;
import com.galnozo.myusage.data.network.GetPaymentsApi;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.Payment;
import com.galnozo.myusage.models.TransactionId;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.utils.AnalyticsUtil;
import com.galnozo.myusage.utils.DisplayUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import dagger.hilt.android.AndroidEntryPoint;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

/**
 * NewApi suppression turns off lint's API-level checks for every call in this class.
 */
@SuppressLint("NewApi")
@AndroidEntryPoint
public class PaymentsActivity extends Hilt_PaymentsActivity {

    /**
     * Used only by logPaymentEvent, to report payment outcomes for deep-link or push arrivals.
     */
    private FirebaseAnalytics analytics;
    private LinearLayout actionRow;
    private boolean isEnglish;
    private ImageView primaryImage, secondaryImage, retailLogo;
    private LinearLayoutCompat addFundsButton, retailButton, autoPayButton;
    private TextView statusText, retailHintText;
    /**
     * Built once in onCreate around the custom waiting layout. addFundsDialog is shown only for
     * deep-link arrivals and is closed by the add-funds result handlers.
     */
    private AlertDialog.Builder addFundsDialogBuilder;
    private Dialog addFundsDialog;
    /**
     * Taken from the intent. While true, loading stored payments clears it and requests the
     * add-funds URL once; openAddFundsUrl forwards it as an extra when still set.
     */
    private boolean fromBalance;
    /**
     * When true, fetchPaymentsIfNeeded skips its own progress dialog because addFundsDialog is
     * already on screen.
     */
    private boolean isDeepLinkRedirect;

    /**
     * Sent with every view-model request through GetPaymentsApi.buildParams.
     */
    private String token;
    private ProgressDialog progressDialog;
    private AccountV3ViewModel viewModel;
    private ListView listView;
    private Context context;
    protected PaymentListAdapter adapter;
    /**
     * Raw list held between setPayments and showPaymentList, which wraps it in a new adapter.
     */
    private List payments;
    /**
     * Filters every database query here and tags each saved payment and transaction-id row.
     */
    private String accountId;

    /**
     * Retail button handler.
     */
    private void onCashCheckoutClicked(View v) {
        startCashCheckout();
    }

    /**
     * Auto-pay button handler; refreshPayments leads to the manage-auto-pay URL request.
     */
    private void onAutoPayClicked(View v) {
        refreshPayments();
    }

    // Builds the waiting dialog from the custom progress layout.
    private void buildAddFundsDialog() {
        View view = getLayoutInflater().inflate(R.layout.progress_dailog_layout, null);
        TextView title = (TextView) view.findViewById(R.id.progress_dialog_title);
        title.setText(getString(R.string.please_wait));
        addFundsDialogBuilder.setView(view);
        addFundsDialog = addFundsDialogBuilder.create();
    }

    /**
     * Saves the transaction id before showing the dialog, so the refresh started by OK can display
     * it through showLastTransactionId. A failed save is only logged and the dialog still appears.
     */
    private void showPaymentSuccessDialog(String paymentAmount, String transactionId) {
        AlertDialog.Builder successDialogBuilder = new AlertDialog.Builder(this);
        successDialogBuilder.setTitle("");
        successDialogBuilder.setMessage(
                getResources().getString(R.string.payment_completed_successfully_message) +
                paymentAmount +
                getResources().getString(R.string.payment_success_transaction_message) +
                transactionId);
        try {
            saveTransactionId(transactionId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        successDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startPaymentsRefresh();
            }
        });
        // show() is needed before findViewById can find the message view, which is then centred.
        // The dialog is not cancelable, so only OK, which refreshes payments, closes it.
        Dialog successDialog = successDialogBuilder.show();
        successDialog.setCancelable(false);
        TextView messageText = (TextView)successDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        successDialog.show();
    }

    /**
     * A deep-link source wins over a push source. Each flag is cleared after one event, so a later
     * payment is not credited to the same redirect again. With neither flag set, nothing is
     * logged.
     */
    private void logPaymentEvent(String status) {
        if (AnalyticsUtil.isDeepLinkSource(this)) {
            AnalyticsUtil.logDeepLinkPayment(analytics, status);
            AnalyticsUtil.clearDeepLinkSource(this);
        } else if (AnalyticsUtil.isPushSource(this)) {
            AnalyticsUtil.logPushRedirectionPayment(analytics, status);
            AnalyticsUtil.clearPushSource(this);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Any NetworkResult subtype other than the three tested here is ignored.
     */
    private void handleAutoPayResult(NetworkResult<String> result) {
        if (result instanceof NetworkResult.Success) {
            openAutoPayRecharge((String) result.getData());
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            showAutoPayInvalidToken();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showAutoPayConnectionError();
        }
    }

    private void handleAddFundsResult(NetworkResult<String> result) {
        if (result instanceof NetworkResult.Success) {
            openAddFundsUrl((String) result.getData());
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            showAddFundsInvalidToken();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showAddFundsConnectionError();
        }
    }

    /**
     * Gson returns null for an empty body, so requireNonNull throws instead of saving. A JSON
     * array is stored through savePaymentsToDatabase.
     */
    private void handlePaymentsResult(NetworkResult<String> result) {
        if (result instanceof NetworkResult.Success) {
            String responseBody = (String) result.getData();
            Gson gson = new Gson();
            List<Payment> paymentList = gson.fromJson(responseBody, new TypeToken<List<Payment>>(){}.getType());
            savePaymentsToDatabase(Objects.requireNonNull(paymentList));
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            showPaymentsInvalidToken();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showPaymentsConnectionError();
        }
    }

    /**
     * Refresh button handler; requests the payments data.
     */
    private void onRefreshClicked(View v) {
        startPaymentsRefresh();
    }

    /**
     * Add-funds button handler; reloadPayments requests the add-funds URL.
     */
    private void onAddFundsClicked(View v) {
        reloadPayments();
    }

    /**
     * Builds a new adapter on every call over whatever list setPayments last stored.
     */
    public void showPaymentList(){
        if (progressDialog != null){
            progressDialog.dismiss();
        }

        adapter = new PaymentListAdapter(this, payments);
        this.listView = findViewById(R.id.payments_listview);
        this.listView.setAdapter(adapter);
    }

    public void refreshPayments(){
        startPaymentsFetch();
    }

    /**
     * Reads the retail URL of the first account row matching accountId. An empty URL does nothing.
     * A URL other than the literal compared below, ignoring case, opens inside AddFundsActivity
     * with request code 1, so the outcome reaches onActivityResult. That literal value is handed
     * to ACTION_VIEW instead, and a missing browser shows the no-browser dialog.
     */
    public void startCashCheckout(){
        try {
            Dao<Account, String> accountDao = databaseHelper.getAccountDao();
            List<Account> result = accountDao.queryForEq("accountId", accountId);
            Account account = result.get(0);
            String retailUrl = account.getRetailPaymentsUrl();

            if (!retailUrl.equalsIgnoreCase("")) {
                if (!retailUrl.equalsIgnoreCase("paynearme")) {
                    Intent intent = new Intent(this, AddFundsActivity.class);
                    intent.putExtra("accountId", accountId);
                    intent.putExtra("CashCheckoutUrl", retailUrl);
                    startActivityForResult(intent, 1);
                } else {
                    progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), "");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(retailUrl));
                        if (!retailUrl.equalsIgnoreCase("")) {
                            dismissProgressDialog();
                            startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        dismissProgressDialog();
                        DisplayUtil.showNoBrowserDialog(this, this);
                    }
                }
            }

        } catch (SQLException e) {
            Timber.log(1, "DB Query Failed", e);
        }
    }

    public void setPayments(List paymentList){
        payments = paymentList;
    }

    /**
     * The OK button only closes the dialog. Showing is skipped while the activity is finishing,
     * because a dialog cannot be attached to a window that is going away.
     */
    public void showErrorDialog(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });
        AlertDialog alertdialog = builder.create();
        if (!(((Activity) context).isFinishing())) {
            alertdialog.show();
        }
    }

    /**
     * The status text set here and in showPrepaidAutoPayInfo is what openAutoPayRecharge searches
     * for "Auto Pay".
     */
    public void showPostpaidAutoPayInfo() {
        statusText.setText(getResources().getString(R.string.manage_auto_pay_settings_status_message));
        autoPayButton.setContentDescription(getResources().getString(R.string.prepaid_auto_pay_button_content_desc));
    }

    public void showPrepaidAutoPayInfo() {
        statusText.setText(getResources().getString(R.string.calculate_auto_pay_status_message));
        autoPayButton.setContentDescription(getResources().getString(R.string.postpaid_auto_pay_button_content_desc));
    }

    /**
     * Shows the first stored transaction id for this account with its label prefix, or blanks the
     * field when none is stored.
     */
    public void showLastTransactionId() throws SQLException {
        databaseHelper = DatabaseHelper.getInstance(this);
        Dao<TransactionId, Integer> dao = databaseHelper.getTransactionIdDao();

        QueryBuilder<TransactionId, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("accountId", accountId);
        List<TransactionId> usageList = dao.query(queryBuilder.prepare());
        TextView transactionIdValue = (TextView)findViewById(R.id.transactionId_value);

        if(usageList.size()>0){
            TransactionId record = usageList.get(0);
            transactionIdValue.setText(getResources().getString(R.string.payment_last_transaction_id) + record.getPaymentTransactionId());
        } else {
            transactionIdValue.setText("");
        }
    }

    /**
     * Also closes addFundsDialog, which is on screen when the add-funds request came from a deep
     * link.
     */
    public void showAddFundsConnectionError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (addFundsDialog != null && addFundsDialog.isShowing()) {
            addFundsDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
    }

    public void showAddFundsInvalidToken() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (addFundsDialog != null && addFundsDialog.isShowing()) {
            addFundsDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.invalid_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * Request code 1 routes the payment outcome back to onActivityResult.
     */
    public void openAddFundsUrl(String addFundsUrlRaw) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (addFundsDialog != null && addFundsDialog.isShowing()) {
            addFundsDialog.dismiss();
        }
        // Html.fromHtml decodes HTML entities in the server value, e.g. "a=1&amp;b=2" becomes
        // "a=1&b=2".
        String addFundsUrl = Html.fromHtml(addFundsUrlRaw).toString();
        Intent intent = new Intent(this, AddFundsActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("AddFundUrl", addFundsUrl);
        if (fromBalance) {
            intent.putExtra("fromBalance", true);
        }
        startActivityForResult(intent, 1);
    }

    public void showAutoPayConnectionError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
    }

    public void showAutoPayInvalidToken() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.invalid_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * isAutoPay is true only when the current status text contains "Auto Pay" exactly, case
     * included. So it depends on which status string, in which language, was last set. The screen
     * starts without expecting a result.
     */
    public void openAutoPayRecharge(String autoPayUrl) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent(this, AutoPayRechargeActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("autoPayUrl", autoPayUrl);
        intent.putExtra("isAutoPay", statusText.getText().toString().contains("Auto Pay"));
        startActivity(intent);
    }

    public void showPaymentsConnectionError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
    }

    public void showPaymentsInvalidToken() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, getString(R.string.invalid_token), Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the cached payments with the server list, each row tagged with accountId. A row
     * that fails to save is logged and skipped.
     */
    public void savePaymentsToDatabase(List<Payment> payments) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        databaseHelper = DatabaseHelper.getInstance(this);
        Dao<Payment, Integer> paymentDao = null;
        try {
            paymentDao = databaseHelper.getPaymentDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A DeleteBuilder with no where clause removes every Payment row, not only this account's.
        DeleteBuilder<Payment, Integer> deleteBuilder = paymentDao.deleteBuilder();
        try {
            paymentDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Payment payment : payments) {
            try {
                payment.setAccountId(accountId);
                paymentDao.createOrUpdate(payment);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Only a non-empty list re-renders the screen. An empty response leaves the old view, so
        // it cannot loop back through startPaymentsRefresh.
        try {
            if (payments.size() > 0) {
                loadPaymentsFromDatabase();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Reached with fromBalance still true only when the list was empty or loading did not
        // clear it.
        if (fromBalance) {
            reloadPayments();
            fromBalance = false;
        }
    }

    public void reloadPayments(){
        fetchPaymentsIfNeeded();
    }

    /**
     * Orders this account's payments by paymentDate, newest first. The newest amount is shown as
     * the balance, e.g. "12.5" becomes "$12.50". A non-numeric amount throws
     * NumberFormatException. No stored rows starts a server refresh, which calls back here once it
     * gets a non-empty list.
     */
    protected void loadPaymentsFromDatabase() throws SQLException {
        databaseHelper = DatabaseHelper.getInstance(this);
        Dao<Payment, Integer> dao = databaseHelper.getPaymentDao();

        QueryBuilder<Payment, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("accountId", accountId);
        queryBuilder.orderBy("paymentDate", false);

        List<Payment> payments = dao.query(queryBuilder.prepare());
        this.setPayments(payments);

       if (payments.size() > 0) {
           Float balance = Float.parseFloat(payments.get(0).getAmount());

           TextView currentBalance = (TextView)findViewById(R.id.currentBalance);
           currentBalance.setText("$" + String.format("%.2f", balance));
           this.showPaymentList();
           showLastTransactionId();
           if (fromBalance) {
               // Cleared here too, so the save that called this load does not ask a second time.
               fromBalance = false;
               fetchPaymentsIfNeeded();
           }
       } else {
           startPaymentsRefresh();
       }

        // 128 dp and 110 dp in pixels, e.g. 256 and 220 at density 2.0.
        final int imageHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128, this.getResources().getDisplayMetrics());
        final int imageWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, this.getResources().getDisplayMetrics());

        // Expects a stored account row for accountId; an empty result makes get(0) throw.
        Dao<Account, String> accountDao = databaseHelper.getAccountDao();
        List<Account> result = accountDao.queryForEq("accountId", accountId);
        Account account = result.get(0);

        // Weight sum follows the visible buttons. No retail URL and no auto-pay gives 1. Only one
        // of the two hidden gives 2. With both shown, the layout's own value stays.
        if (account.getRetailPaymentsUrl().equalsIgnoreCase("")) {
            retailButton.setVisibility(View.GONE);
            actionRow.setWeightSum(2);
            secondaryImage.setMaxHeight(imageHeight);
            primaryImage.setMaxHeight(imageHeight);

            if (!account.getDisplayAutoPay()) {
                autoPayButton.setVisibility(View.GONE);
                actionRow.setWeightSum(1);
                primaryImage.setMaxHeight(imageHeight);
            }
        } else {
            retailButton.setVisibility(View.VISIBLE);

            // This check is a case-sensitive contains, unlike the case-insensitive equality in
            // startCashCheckout. URLs without the literal get the first logo pair, 16 px padding
            // and the hint text; the others get the alternate pair. Each pair is chosen by dark
            // theme.
            if (!account.getRetailPaymentsUrl().contains("paynearme")) {
                int logoRes = (DisplayUtil.isDarkThemeActive(context)) ? R.drawable.walmart_payment_icon_white : R.drawable.walmart_payment_icon;
                retailLogo.setImageResource(logoRes);
                retailLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int padding = 16;
                retailLogo.setPadding(padding, padding, padding, padding);
                retailHintText.setText(R.string.payment_retail_hint);
            } else {
                int logoRes = (DisplayUtil.isDarkThemeActive(context)) ? R.drawable.casheasy_payment_icon_white : R.drawable.casheasy_payment_icon;
                retailLogo.setImageResource(logoRes);
            }
        }

        // Runs after the retail block and can overwrite its weight sum and image limits.
        if (!account.getDisplayAutoPay()) {
            autoPayButton.setVisibility(View.GONE);
            actionRow.setWeightSum(2);
            retailLogo.setMaxHeight(imageHeight);
            primaryImage.setMaxHeight(imageHeight);
            retailLogo.setMaxWidth(imageWidth);
            primaryImage.setMaxWidth(imageWidth);

            if (account.getRetailPaymentsUrl().equalsIgnoreCase("")) {
                retailButton.setVisibility(View.GONE);
                actionRow.setWeightSum(1);
                primaryImage.setMaxHeight(imageHeight);
            }
        } else {
            autoPayButton.setVisibility(View.VISIBLE);

            // The prepaid or postpaid status text chosen here later feeds openAutoPayRecharge.
            if (account.getIsPrepaid()) {
                this.showPrepaidAutoPayInfo();
            } else {
                this.showPostpaidAutoPayInfo();
            }
        }
    }

    /**
     * Requests the add-funds URL; the result arrives in handleAddFundsResult. The dialog shown
     * here cannot be cancelled, so it stays until a handler, onResume or onDestroy dismisses it.
     */
    protected void fetchPaymentsIfNeeded() {
        if (!isDeepLinkRedirect) {
            progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), "");
            progressDialog.setCancelable(false);
        }

        viewModel.makeGetAddFundsURLRequest(
                GetPaymentsApi.buildParams(LoginActivity.getDeviceId(this), token, accountId),
                accountId,
                isTestMode(),
                true
        );
    }

    /**
     * Despite its name, this requests the manage-auto-pay URL, which handleAutoPayResult receives.
     */
    protected void startPaymentsFetch() {
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), "");
        progressDialog.setCancelable(false);

        viewModel.makeGetManageAutoPayURLRequest(
                GetPaymentsApi.buildParams(LoginActivity.getDeviceId(this), token, accountId),
                accountId,
                isTestMode(),
                true
        );
    }

    /**
     * requestCode is not checked, so any RESULT_OK result is parsed. Other result codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (resultCode == RESULT_OK){
            // Response is "status|amount|transactionId"
            String response = imageReturnedIntent.getStringExtra("paymentResponse");
            // The bar is wrapped in a character class because a bare | is regex alternation.
            // "PAY_OK|25.00|A1" gives amount "25.00" and id "A1"; "PAY_OK" alone leaves both
            // "unknown".
            String[] result = response.split("[|]");
            String TAG_PAY_OK = "PAY_OK";

            // contains also accepts a first field with text around PAY_OK.
            if (result[0].contains(TAG_PAY_OK)) {
                String paymentAmount = "unknown";
                String transactionId = "unknown";
                if (result.length > 1) {
                    paymentAmount = result[1];
                }
                if (result.length > 2) {
                    transactionId = result[2];
                }
                showPaymentSuccessDialog(paymentAmount, transactionId);
                logPaymentEvent("success");
            } else {
                logPaymentEvent("failed");
                showErrorDialog(getResources().getString(R.string.add_funds_status_failed), getResources().getString(R.string.add_funds_status_message_error));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Records the back press after the activity has begun finishing.
        MyUsageApp.markCameFromBackPress(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_payments);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        analytics = FirebaseAnalytics.getInstance(this);
        DisplayUtil.applyTopPaddingInsets(toolbar);

        // context, views, the view model, accountId and token must be set before
        // loadPaymentsFromDatabase. That load reads all of them and may call startPaymentsRefresh.
        context = this;
        Button refreshButton = (Button)findViewById(R.id.refresh_button);
        addFundsDialogBuilder = new AlertDialog.Builder(context);
        buildAddFundsDialog();
        isEnglish = Locale.getDefault().getDisplayLanguage().matches("English");
        primaryImage = (ImageView)findViewById(R.id.add_funds_logo_image);
        retailLogo = (ImageView)findViewById(R.id.retail_logo_image);
        secondaryImage = (ImageView)findViewById(R.id.auto_pay_logo_image);
        actionRow = (LinearLayout)findViewById(R.id.action_row);
        addFundsButton = (LinearLayoutCompat)findViewById(R.id.addFundsButton);
        retailButton = (LinearLayoutCompat)findViewById(R.id.retailButton);
        autoPayButton = (LinearLayoutCompat)findViewById(R.id.autoButton);
        statusText = (TextView) findViewById(R.id.auto_pay_status_text);
        retailHintText = (TextView) findViewById(R.id.retail_hint_text);
        viewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);
        addFundsButton.setContentDescription(getResources().getString(R.string.postpaid_add_funds_button_content_desc));
        retailButton.setContentDescription(getResources().getString(R.string.postpaid_retail_button_content_desc));
        Intent intent = getIntent();
        accountId = intent.getStringExtra("accountId");
        token = intent.getStringExtra("token");
        isDeepLinkRedirect = intent.getBooleanExtra("isDeepLinkRedirect", false);
        fromBalance = intent.getBooleanExtra("fromBalance", false);

        try {
            loadPaymentsFromDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        refreshButton.setOnClickListener(v -> onRefreshClicked(v));
        addFundsButton.setOnClickListener(v -> onAddFundsClicked(v));
        retailButton.setOnClickListener(v -> onCashCheckoutClicked(v));
        autoPayButton.setOnClickListener(v -> onAutoPayClicked(v));
        primaryImage.setImageResource((DisplayUtil.isDarkThemeActive(context)) ?
                R.drawable.add_funds_button_image_dark : R.drawable.add_funds_button_image);
        secondaryImage.setImageResource((DisplayUtil.isDarkThemeActive(context)) ?
                R.drawable.auto_pay_button_image_dark : R.drawable.auto_pay_button_image);
        observePaymentsResult();
        observeAddFundsResult();
        observeAutoPayResult();

        // Deep-link arrivals skip the button and go straight to the add-funds URL request behind
        // the waiting dialog.
        if (isDeepLinkRedirect) {
            addFundsDialog.show();
            fetchPaymentsIfNeeded();
        }

        ListView payments = (ListView) findViewById(R.id.payments_listview);
        DisplayUtil.applyBottomPaddingInsets(payments);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a spinner still showing so the window is not leaked when the activity goes away.
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a spinner left from before another screen, such as AddFundsActivity, was opened.
        dismissProgressDialog();
    }

    /**
     * Requests the payments list for handlePaymentsResult. Unlike the other requests, this spinner
     * stays cancelable.
     */
    protected void startPaymentsRefresh(){
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), "");
        viewModel.makeGetPaymentsDataRequest(
                GetPaymentsApi.buildParams(LoginActivity.getDeviceId(this), token, accountId),
                accountId,
                isTestMode(),
                false
        );
    }

    /**
     * The cast is unchecked because the LiveData's element type is not declared as
     * NetworkResult<String>. Observing with this activity stops delivery after it is destroyed.
     */
    @SuppressWarnings("unchecked")
    public void observeAutoPayResult() {
        viewModel.getManageAutoPayUrlData().observe(this, result -> {
            handleAutoPayResult((NetworkResult<String>) result);
        });
    }

    @SuppressWarnings("unchecked")
    public void observeAddFundsResult() {
        viewModel.getAddFundsUrlData().observe(this, result -> {
            handleAddFundsResult((NetworkResult<String>) result);
        });
    }

    @SuppressWarnings("unchecked")
    public void observePaymentsResult() {
        viewModel.getPaymentsData().observe(this, result -> {
            handlePaymentsResult((NetworkResult<String>) result);
        });
    }

    /**
     * Keeps one transaction-id record per account. The first existing row is overwritten;
     * otherwise a new row is created with accountId. createOrUpdate inserts or updates by id.
     */
    public void saveTransactionId(String transactionId) throws SQLException {
        databaseHelper = DatabaseHelper.getInstance(this);
        Dao<TransactionId, Integer> transactionIdDao = databaseHelper.getTransactionIdDao();
        QueryBuilder<TransactionId, Integer> queryBuilder = transactionIdDao.queryBuilder();
        queryBuilder.where().eq("accountId", accountId);

        List<TransactionId> results = transactionIdDao.query(queryBuilder.prepare());

        TransactionId data;
        if (results.size() > 0) {
            data = results.get(0);
            data.setPaymentTransactionId(transactionId);
        } else {
            data = new TransactionId();
            data.setPaymentTransactionId(transactionId);
            data.setAccountId(accountId);
        }
        transactionIdDao.createOrUpdate(data);
    }

    /**
     * Read again on every request, so switching the flag takes effect on the next call. It
     * defaults to false when unset.
     */
    public boolean isTestMode(){
        SharedPreferences sharedPreferences = this.getSharedPreferences("MyUsage_isTestMode", Context.MODE_PRIVATE);
        return  sharedPreferences.getBoolean("enableTest", false);
    }
}
