/*
 * Lets the user choose how one account's bills are delivered: by e-bill to an email address, on
 * paper, or both, plus a push-notification switch. onCreate reads the account and token from the
 * intent, starts the fetch through AccountV3ViewModel, and binds the views. It then loads the
 * account's flags from the database to hide options, and subscribes to two LiveData results. A
 * fetched JSON list fills the radios, the email field and the switch. Save sends the chosen
 * options, and a successful update triggers a refetch. Each request shows a non-cancellable
 * progress dialog, which the success and error handlers dismiss.
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.data.network.GetEBillDataApi;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.Account;
import com.galnozo.myusage.models.EBill;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dagger.hilt.android.AndroidEntryPoint;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

@AndroidEntryPoint
public class EBillSettingsActivity extends Hilt_EBillSettingsActivity {

    /**
     * The account ID and token come from the intent extras; they are used for the database lookup
     * and for both requests.
     */
    private String accountId;
    private String pushToken;
    private String token;

    public EBillSettingsActivity activity;

    private Context context;

    /**
     * Raw pixel size of the default display, set by readScreenMetrics; the layout branches compare
     * exact widths such as 720 or 1080.
     */
    private int screenHeight;
    private int screenWidth;

    public Button        saveButton;
    public EditText      emailInput;
    public RadioButton   eBillRadio;
    public RadioButton   printRadio;
    public RadioButton   bothRadio;
    public TextView      infoText;
    public RadioGroup    billOptionsGroup;
    public SwitchCompat  pushSwitch;
    public RelativeLayout emailLayout;

    /**
     * Delivery codes copied from the first fetched EBill. They are compared as the strings "0",
     * "1" and "2", and stay null until a non-empty list arrives.
     */
    public  String  eBillEnabled;
    public  String  eBillEmail;
    public  String  printOption;
    public  String  eBillPushEnabled;
    public  String  eBillPushDevice;
    /**
     * Account flags from the local database: screenEnableBoth allows the both option, and
     * printDisabled hides print-only.
     */
    private boolean screenEnableBoth;
    private boolean printDisabled;
    /**
     * The push choice sent on Save. It is set from the server value on load and from the switch on
     * each click.
     */
    boolean pushEnabled;

    public boolean updateSucceeded;

    public ProgressDialog progressDialog;

    private AccountV3ViewModel viewModel;

    /**
     * Dismisses only a dialog that is still showing, so calling it after a handler has already
     * closed the dialog does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Success data is a JSON array, parsed with a TypeToken into List<EBill> so that Gson builds
     * EBill objects rather than maps. An invalid token and both error kinds all end in the same
     * connection-error dialog.
     */
    private void handleEBillResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String json = (String) ((NetworkResult.Success) result).getData();
            Gson gson = new Gson();
            Type type = new TypeToken<List<EBill>>(){}.getType();
            List<EBill> eBill = gson.fromJson(json, type);
            populateEBillData(eBill);
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            showInvalidTokenError();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showConnectionError();
        }
    }

    /**
     * Follows the same pattern as handleEBillResult for the update request, whose success payload
     * is a boolean given as text.
     */
    private void handleUpdateResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            onUpdateSuccess((String) ((NetworkResult.Success) result).getData());
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            showUpdateInvalidToken();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showUpdateError();
        }
    }

    private void onPushSwitchClicked(View view) {
        pushEnabled = pushSwitch.isChecked();
    }

    public void showConnectionError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showDialog(getString(R.string.connection_error), getString(R.string.connection_error_expl));
    }

    /**
     * Shows the same connection-error title and text as showConnectionError.
     */
    public void showInvalidTokenError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showDialog(getString(R.string.connection_error), getString(R.string.connection_error_expl));
    }

    /**
     * Only the first list entry is read. An empty list keeps the earlier field values, which are
     * null on first load, so every radio and the switch end up unchecked. The codes map to radios:
     * eBillEnabled "1" with print "0" checks e-bill, "0" with "1" checks print, and "1" with "1"
     * checks both. Each radio is unchecked when its pair doesn't match.
     */
    public void populateEBillData(List eBill) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (eBill.size() > 0) {
            eBillEnabled = ((EBill) eBill.get(0)).geteBillEnabled();
            eBillEmail = ((EBill) eBill.get(0)).geteBillEmail();
            printOption = ((EBill) eBill.get(0)).getPrint();
            eBillPushEnabled = ((EBill) eBill.get(0)).geteBillPushEnabled();
            eBillPushDevice = ((EBill) eBill.get(0)).geteBillPushDevice();
        }
        // Syncing pushEnabled here means Save sends the server's value if the switch is never
        // tapped.
        pushSwitch.setChecked("1".equals(eBillPushEnabled));
        pushEnabled = pushSwitch.isChecked();
        if ("1".equals(eBillEnabled) && "0".equals(printOption)) {
            eBillRadio.setChecked(true);
            emailLayout.setVisibility(View.VISIBLE);
            // E-bill only uses margins that depend on the account flags, unlike the fixed set used
            // for both.
            updateEmailLayoutMargins();
        } else {
            eBillRadio.setChecked(false);
        }
        emailInput.setText(eBillEmail);
        if ("1".equals(printOption) && "0".equals(eBillEnabled)) {
            printRadio.setChecked(true);
        } else {
            printRadio.setChecked(false);
        }
        if ("1".equals(printOption) && "1".equals(eBillEnabled)) {
            bothRadio.setChecked(true);
            emailLayout.setVisibility(View.VISIBLE);
            setEmailLayoutMargins(650, 1120, 310, 420);
        } else {
            bothRadio.setChecked(false);
        }
        // With "2", none of the pairs above match, so all three radios end unchecked and only this
        // toast appears.
        if ("2".equals(eBillEnabled)) {
            Toast.makeText(this, getString(R.string.no_eBill_account), Toast.LENGTH_SHORT).show();
        }
        // Registered after the checks above, so on first load those programmatic changes don't
        // reach it. Calling setOnCheckedChangeListener replaces the listener set by an earlier
        // load.
        setupRadioGroupListener();
    }

    public void showUpdateError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showDialog(getString(R.string.connection_error), getString(R.string.connection_error_expl));
    }

    public void showUpdateInvalidToken() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showDialog(getString(R.string.connection_error), getString(R.string.connection_error_expl));
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so "1" or "OK" count as
     * failure. Either way the settings are fetched again, which opens a new progress dialog. A
     * null response only dismisses the dialog.
     */
    public void onUpdateSuccess(String response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response != null) {
            updateSucceeded = Boolean.parseBoolean(response);
            fetchEBillData();
            if (updateSucceeded) {
                Toast.makeText(getApplicationContext(), getString(R.string.ebill_updated), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.ebill_updated_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Exactly one of the four branches matches the two account flags. For example,
     * screenEnableBoth true with printDisabled false gives (180, 320, 80, 180).
     */
    public void updateEmailLayoutMargins() {
        if (!screenEnableBoth && !printDisabled) {
            setEmailLayoutMargins(300, 480, 120, 300);
        }
        if (screenEnableBoth && printDisabled) {
            setEmailLayoutMargins(450, 680, 200, 430);
        }
        if (!screenEnableBoth && printDisabled) {
            setEmailLayoutMargins(450, 680, 200, 450);
        }
        if (screenEnableBoth && !printDisabled) {
            setEmailLayoutMargins(180, 320, 80, 180);
        }
    }

    /**
     * Replaces the email block's layout params with new WRAP_CONTENT ones that carry only a top
     * margin in pixels, chosen by screen size. Width 720 uses margin720Short up to 1280 px tall
     * and margin720Tall above that; 1080 or 1440 use margin1080; 480 uses margin480. Any other
     * width gets a zero margin, and rules on the old params are dropped.
     */
    public void setEmailLayoutMargins(int margin720Tall, int margin1080, int margin480, int margin720Short) {
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (screenWidth == 720) {
            if (screenHeight <= 1280) {
                params1.setMargins(0, margin720Short, 0, 0);
            } else {
                params1.setMargins(0, margin720Tall, 0, 0);
            }
        } else if (screenWidth == 1440 || screenWidth == 1080) {
            params1.setMargins(0, margin1080, 0, 0);
        } else if (screenWidth == 480) {
            params1.setMargins(0, margin480, 0, 0);
        }

        emailLayout.setLayoutParams(params1);
    }

    /**
     * Keeps the email block in step with the user's choice: both and e-bill show it with their
     * margins, and print-only hides it.
     */
    public void setupRadioGroupListener() {
        billOptionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (EBillSettingsActivity.this.billOptionsGroup != null) {
                    if (checkedId == R.id.both_options) {
                        EBillSettingsActivity.this.emailLayout.setVisibility(View.VISIBLE);
                        EBillSettingsActivity.this.setEmailLayoutMargins(650, 1120, 310, 420);
                    } else if (checkedId == R.id.ebill_option) {
                        EBillSettingsActivity.this.emailLayout.setVisibility(View.VISIBLE);
                        EBillSettingsActivity.this.updateEmailLayoutMargins();
                    } else if (checkedId == R.id.print_only) {
                        EBillSettingsActivity.this.emailLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Print-only saves without checking the email. E-bill or both saves only when isValidEmail
     * accepts the field text; otherwise a toast asks for an email. With no radio checked, a click
     * does nothing.
     */
    public void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (printRadio.isChecked()) {
                    sendEBillUpdate(pushEnabled);
                } else if (eBillRadio.isChecked() || bothRadio.isChecked()) {
                    if (!emailInput.equals("") && isValidEmail(emailInput.getText())) {
                        sendEBillUpdate(pushEnabled);
                    } else {
                        Toast.makeText(getApplicationContext(), "Enter Valid Email", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Reads the default display's pixel size. This must run before applyViewVisibility and any
     * margin call, since they read these fields.
     */
    public void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Shows a blocking progress dialog and asks the view model for this account's e-bill data; the
     * result arrives through observeEBillResult.
     */
    protected void fetchEBillData() {
        progressDialog = ProgressDialog.show(this, getString(R.string.label_loading), "");
        progressDialog.setCancelable(false);

        // the device name is sent with special characters stripped
        viewModel.makeGetEBillDataRequest(
                GetEBillDataApi.EBillMethod.GetEBillData.buildParams(
                        LoginActivity.getDeviceId(this), token, accountId,
                        StringUtils.getDeviceName().replaceAll("[|?*<\":>+\\[\\]\\(\\)/']", "")),
                isTestMode());
    }

    /**
     * Reads the first Account row whose accountId column matches. A SQLException is only printed
     * and leaves both flags false. If no row matches, get(0) throws IndexOutOfBoundsException,
     * which this catch doesn't cover.
     */
    public void loadAccountSettings() {
        try {
            Account selectedAccount = databaseHelper.getAccountDao().queryForEq("accountId", accountId).get(0);
            screenEnableBoth = selectedAccount.geteBillScreenEnableBoth();
            printDisabled = selectedAccount.iseBillPrintDisable();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to this activity's lifecycle, so results are delivered only while it is started, and
     * the observer is removed on destroy.
     */
    public void observeEBillResult() {
        viewModel.getEBillData().observe(this, result -> handleEBillResult((NetworkResult) result));
    }

    public void observeUpdateResult() {
        viewModel.getUpdateEBillData().observe(this, result -> handleUpdateResult((NetworkResult) result));
    }

    /**
     * On 480-px screens the radio group is fixed at 230 dp tall. The both radio is hidden when
     * screenEnableBoth is false, and print-only is hidden when printDisabled is true.
     */
    public void applyViewVisibility() {
        if (screenWidth == 480) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230.0f, this.activity.getResources().getDisplayMetrics());
            billOptionsGroup.setLayoutParams(params);
        }
        if (!screenEnableBoth) {
            bothRadio.setVisibility(View.GONE);
        }
        if (printDisabled) {
            printRadio.setVisibility(View.GONE);
        }
        // When both flags are true, the both option is hidden as well, so only e-bill remains.
        if (screenEnableBoth && printDisabled) {
            bothRadio.setVisibility(View.GONE);
            printRadio.setVisibility(View.GONE);
        }
    }

    /**
     * Test mode is read from shared preferences on every request and defaults to false.
     */
    public boolean isTestMode() {
        return getSharedPreferences("MyUsage_isTestMode", MODE_PRIVATE).getBoolean("enableTest", false);
    }

    /**
     * Choosing both counts as choosing each single option. With both checked, the e-bill and print
     * flags sent are both true; with print-only checked, they are false and true.
     */
    protected boolean isBillOptionChecked(RadioButton b) {
        return bothRadio.isChecked() || b.isChecked();
    }

    /**
     * The fetch starts before any views are looked up; its result is handled only through the
     * observer registered near the end of this method.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ebill_settings);

        viewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        DisplayUtil.applyTopPaddingInsets(toolbar);
        DisplayUtil.applyBottomPaddingInsets((LinearLayout) findViewById(R.id.settings_container));

        accountId = getIntent().getStringExtra("accountId");

        pushToken = getIntent().getStringExtra("pushToken");

        token = getIntent().getStringExtra("token");
        fetchEBillData();

        context = this;
        this.activity = this;

        emailInput = (EditText) findViewById(R.id.textEmail);
        eBillRadio = (RadioButton) findViewById(R.id.ebill_option);
        saveButton = (Button) findViewById(R.id.saveButton);
        printRadio = (RadioButton) findViewById(R.id.print_only);
        bothRadio = (RadioButton) findViewById(R.id.both_options);
        billOptionsGroup = (RadioGroup) findViewById(R.id.selection_radio_group);
        infoText = (TextView) findViewById(R.id.infoText);
        emailLayout = (RelativeLayout) findViewById(R.id.emailView);
        pushSwitch = (SwitchCompat) findViewById(R.id.switch11);
        // Order matters here: screen metrics and account flags must be loaded before
        // applyViewVisibility reads them.
        readScreenMetrics();
        loadAccountSettings();
        applyViewVisibility();
        setupSaveButton();
        observeEBillResult();
        observeUpdateResult();

        pushSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EBillSettingsActivity.this.onPushSwitchClicked(view);
            }
        });
    }

    /**
     * Closes any open progress dialog so it doesn't outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * The OK button adds no action beyond the default dismiss. The dialog is skipped while the
     * activity is finishing, so it is never shown on a closing window.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialogBox = builder.create();
        if (!((Activity) context).isFinishing()) {
            dialogBox.show();
        }
    }

    /**
     * Sends the current form state. That means the e-bill and print flags from
     * isBillOptionChecked, the raw email text, push as "Y" or "N", and the device ID in two
     * parameters. The device name is sent with | ? * < " : > + [ ] ( ) / ' removed. The result
     * arrives through observeUpdateResult.
     */
    protected void sendEBillUpdate(boolean pushCustomerEnabled) {
        progressDialog = ProgressDialog.show(this, getString(R.string.label_loading), "");
        progressDialog.setCancelable(false);

        viewModel.makeUpdateEBillDataRequest(
                GetEBillDataApi.EBillMethod.UpdateEBillData.buildParams(
                        LoginActivity.getDeviceId(this), token, accountId,
                        isBillOptionChecked(eBillRadio), emailInput.getText().toString(),
                        isBillOptionChecked(printRadio), pushCustomerEnabled ? "Y" : "N",
                        LoginActivity.getDeviceId(this),
                        StringUtils.getDeviceName().replaceAll("[|?*<\":>+\\[\\]\\(\\)/']", "")),
                isTestMode());
    }
}
