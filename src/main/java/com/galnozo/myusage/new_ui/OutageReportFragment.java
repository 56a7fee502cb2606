/*
 * Reports an outage for one meter of the selected account. newInstance packs the settings into
 * arguments, and onCreate reads them back. onViewCreated observes the request result and then
 * loads the account at spinnerPosition. The account observer sets accountId and loads that
 * account's meters, and the meter observer refills the spinner. A submit sends the selected meter
 * and comment, and onReportResult stores an accepted report in Room under the meter captured at
 * submit time.
 */
package com.galnozo.myusage.new_ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.galnozo.myusage.R;
import com.galnozo.myusage.data.local.DBWorkerAsync;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.data.network.OutageApi;
import com.galnozo.myusage.data.repository.DeviceRepository;
import com.galnozo.myusage.models.entity.AccountV3;
import com.galnozo.myusage.models.entity.MeterV3;
import com.galnozo.myusage.models.entity.OutageV3;
import com.galnozo.myusage.new_ui.adapter.MeterSpinnerAdapter;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.MeterV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.OutageV3ViewModel;
import com.galnozo.myusage.utils.StringUtils;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Reports an outage for one meter of the selected account through ReportOutageV2 at the stack
 * URL, and keeps each accepted report in Room for the history tab.
 */
@AndroidEntryPoint
public class OutageReportFragment extends Hilt_OutageReportFragment {

    /**
     * Every key written here must match its read in onCreate. spinnerPosition must not be null,
     * because putInt unboxes it.
     */
    public static OutageReportFragment newInstance(int page, String title, String activeLogin, String stackUrl,
                                                   boolean isTestMode, Integer spinnerPosition, String activationToken,
                                                   String utility, String language, String outageUrl) {
        OutageReportFragment fragmentReport = new OutageReportFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        args.putString("ARG_TITLE", title);
        args.putString("activeLogin", activeLogin);
        args.putString("stackUrl", stackUrl);
        // The key is spelled isTest_Mode, and onCreate reads it with the same spelling.
        args.putBoolean("isTest_Mode", isTestMode);
        args.putInt("spinnerPosition", spinnerPosition);
        args.putString("activationToken", activationToken);
        args.putString("utility", utility);
        args.putString("language", language);
        args.putString("outageUrl", outageUrl);
        fragmentReport.setArguments(args);
        return fragmentReport;
    }

    public int page;
    public String title;
    private String activeLogin;
    private String stackUrl;
    private boolean isTestMode;
    private Integer spinnerPosition;
    private String activationToken;
    private String utility;
    private String language;
    private String outageUrl;
    /**
     * Set by loadAccount from the sorted account list and copied into each saved report.
     */
    protected String accountId;
    /**
     * Captured when the report is sent, so the saved record names the meter actually reported even
     * if the spinner changes before the reply.
     */
    private String reportedMeterId;

    private Spinner meterSpinner;
    private EditText commentText;
    private Button submitButton;
    /**
     * The same list instance is handed to each new spinner adapter.
     */
    private final List<MeterV3> meters = new ArrayList<>();

    /**
     * Saved in onAttach, which runs before onCreate, so that onCreate can build the database
     * worker.
     */
    private Context context;
    private DBWorkerAsync dbWorker;

    private OutageV3ViewModel outageViewModel;
    private AccountV3ViewModel accountViewModel;
    private MeterV3ViewModel meterViewModel;

    public OutageReportFragment() {

    }

    /**
     * Sorts the accounts with the primary account first, then indexes by position; for example,
     * position 0 picks the primary account. position must be within the list size. The observer
     * runs again on each list change, and each run reloads the meters.
     */
    private void loadAccount(Integer position) {
        accountViewModel.getAccountList(activeLogin).observe(getViewLifecycleOwner(), accountList -> {
            List<AccountV3> sortedAccounts = StringUtils.sortPrimaryFirst(accountList);
            accountId = sortedAccounts.get(position).getAccountId();
            loadMeters();
        });
    }

    private void loadMeters() {
        // Each emission replaces the list contents and gives the spinner a fresh adapter.
        meterViewModel.getMeterDataForAccount(accountId).observe(getViewLifecycleOwner(), meterList -> {
            meters.clear();
            meters.addAll(meterList);
            meterSpinner.setAdapter(new MeterSpinnerAdapter(context, meters));
        });
    }

    private void reportOutage(View view) {
        // With no meters loaded, a click sends nothing.
        if (meters.isEmpty()) {
            return;
        }
        // The spinner position indexes straight into meters, because the adapter is built from
        // that list.
        MeterV3 meter = meters.get(meterSpinner.getSelectedItemPosition());
        reportedMeterId = meter.getMeterId();
        // Disabled until a non-loading result arrives, so repeated taps cannot send duplicate
        // reports.
        submitButton.setEnabled(false);
        // The device id, activation token, PAMS meter id and comment are sent, followed by an
        // empty last parameter.
        outageViewModel.makeOutageV3Request(OutageApi.createParams(
                new DeviceRepository(context).getDeviceId(),
                activationToken,
                meter.getPamsMeterId(),
                commentText.getText().toString(),
                ""), isTestMode, stackUrl);
    }

    private void onReportResult(NetworkResult result) {
        // Loading is ignored, so the button stays disabled while the request runs.
        if (result instanceof NetworkResult.Loading) {
            return;
        }
        submitButton.setEnabled(true);
        if (result instanceof NetworkResult.Success) {
            // An accepted report is stored with the current time as its report date, then the
            // comment box is cleared.
            OutageV3 outage = new OutageV3();
            outage.setMeterId(reportedMeterId);
            outage.setAccountLogin(activeLogin);
            outage.setAccountId(accountId);
            outage.setReportDate(Calendar.getInstance().getTime());
            dbWorker.insertOutageV3Data(Collections.singletonList(outage));
            commentText.setText("");
            Toast.makeText(context, getString(R.string.m_successfully_submitted_outage), Toast.LENGTH_SHORT).show();
        } else if (result instanceof NetworkResult.ConnectionError) {
            Toast.makeText(context, getString(R.string.m_connection_error), Toast.LENGTH_SHORT).show();
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            Toast.makeText(context, getString(R.string.m_invalid_token_try_again), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            page = getArguments().getInt("ARG_PAGE");
            title = getArguments().getString("ARG_TITLE");
            activeLogin = getArguments().getString("activeLogin");
            stackUrl = getArguments().getString("stackUrl");
            isTestMode = getArguments().getBoolean("isTest_Mode");
            // getInt returns 0 when the key is missing, so the first sorted account is used.
            spinnerPosition = getArguments().getInt("spinnerPosition");
            activationToken = getArguments().getString("activationToken");
            utility = getArguments().getString("utility");
            language = getArguments().getString("language");
            outageUrl = getArguments().getString("outageUrl");
        }
        dbWorker = new DBWorkerAsync(context);

        // ViewModelProvider(this) scopes these view models to the fragment, so they survive
        // configuration changes.
        outageViewModel = new ViewModelProvider(this).get(OutageV3ViewModel.class);
        accountViewModel = new ViewModelProvider(this).get(AccountV3ViewModel.class);
        meterViewModel = new ViewModelProvider(this).get(MeterV3ViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_outage_report, container, false);
        meterSpinner = fragmentView.findViewById(R.id.outage_meter_spinner);
        commentText = fragmentView.findViewById(R.id.outage_comment);
        submitButton = fragmentView.findViewById(R.id.outage_submit);
        submitButton.setOnClickListener(this::reportOutage);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed. It is registered before loadAccount and before any submit can happen.
        outageViewModel.getRequestResult().observe(getViewLifecycleOwner(), this::onReportResult);
        loadAccount(spinnerPosition);
    }
}
