/*
 * Shows an account's alerts web page in a WebView and acts on what the page asks for. newInstance
 * packs the settings into arguments that onCreate unpacks. onCreateView sets up the WebView, a
 * JavaScript bridge and a client chosen by API level, loads the URL built by loadPage and starts
 * observing account results. The clients route each link the page opens: error codes lead to login
 * or to an account refetch, sms and tel links open other apps, same-site pages stay here and the
 * rest go outside. A refetch ends in onAccountsLoaded, which stores the accounts, picks a new
 * token and reloads the page.
 */
package com.galnozo.myusage.new_ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galnozo.myusage.LoginActivity;
import com.galnozo.myusage.R;
import com.galnozo.myusage.data.local.DBWorkerAsync;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.entity.AccountV3;
import com.galnozo.myusage.models.entity.MeterV3;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.NavigationStateViewModel;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.StringUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlertsFragment extends Fragment {
    private String utility;
    private String stackUrl;
    private boolean testMode;
    private String activeLogin;
    /**
     * Token placed in the page path. onAccountsLoaded replaces it after a refetch, and loadPage
     * reads it again.
     */
    private String muStackToken;
    private String alertsPath;
    private String activationToken;
    private ProgressLogo progressLogo;
    private String currentUrl;
    private WebView webView;
    private Context context;
    private DBWorkerAsync dbWorker;
    private Integer spinnerPosition;
    private LinearLayout errorView;
    private SwipeRefreshLayout swipeRefresh;

    private NavigationStateViewModel navigationViewModel;
    private AccountV3ViewModel accountViewModel;

    /**
     * Keys written here must match the ones read back in onCreate. spinnerPosition is unboxed by putInt,
     * so it must not be null.
     */
    public static AlertsFragment newInstance(String currentUtility,
                                             String currentStackUrl,
                                             boolean isTestMode,
                                             String activeLogin,
                                             String currentMUStackToken,
                                             String currentAlertsPath,
                                             String activationToken,
                                             Integer spinnerPosition) {
        AlertsFragment alertsFragment = new AlertsFragment();
        Bundle args = new Bundle();
        args.putString("currentUtility", currentUtility);
        args.putString("currentStackUrl", currentStackUrl);
        args.putString("activeLogin", activeLogin);
        args.putBoolean("isTest_Mode", isTestMode);
        args.putString("currentMUStackToken", currentMUStackToken);
        args.putString("currentAlertsPath", currentAlertsPath);
        args.putString("activationToken", activationToken);
        args.putInt("spinnerPosition", spinnerPosition);
        alertsFragment.setArguments(args);
        return alertsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default of null or false.
        if (getArguments() != null) {
            utility = getArguments().getString("currentUtility");
            stackUrl = getArguments().getString("currentStackUrl");
            activeLogin = getArguments().getString("activeLogin");
            testMode = getArguments().getBoolean("isTest_Mode");
            muStackToken = getArguments().getString("currentMUStackToken");
            alertsPath = getArguments().getString("currentAlertsPath");
            activationToken = getArguments().getString("activationToken");
            spinnerPosition = getArguments().getInt("spinnerPosition");
        }

        setHasOptionsMenu(true);

        // The view model is scoped to the activity, so this fragment shares the account request
        // and its result with anything else that uses the same activity's provider.
        accountViewModel = new ViewModelProvider(requireActivity()).get(AccountV3ViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View alertsView = inflater.inflate(R.layout.fragment_alert, container, false);

        webView = (WebView) alertsView.findViewById(R.id.webview);
        progressLogo = (ProgressLogo) alertsView.findViewById(R.id.loader);
        swipeRefresh = (SwipeRefreshLayout) alertsView.findViewById(R.id.swipeContainer);
        errorView = (LinearLayout) alertsView.findViewById(R.id.errorView);

        // Both helpers run before the page loads. adjustLogoSize reads the activity's window, so
        // the fragment must already be attached here.
        adjustLogoSize();
        enableWebDebugging();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        // Page script reaches WebAppInterface as the global object "Android", for example
        // Android.handleNavigation(path, url).
        webView.addJavascriptInterface(new WebAppInterface(getContext()), "Android");

        // onPageCommitVisible and the WebResourceRequest form of onReceivedError exist only from
        // API 23. Older devices get WebViewClient_21, which clears the spinner in onPageFinished
        // and reacts to the older error callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setWebViewClient(new MyWebViewClient());
        } else {
            webView.setWebViewClient(new WebViewClient_21());
        }

        progressLogo.startAnimation();
        loadPage(muStackToken);
        observeAccounts();

        // Pull to refresh reloads the current page. The client stops the refresh indicator once
        // the page is shown.
        swipeRefresh.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) () -> {
            webView.reload();
        });

        dbWorker = new DBWorkerAsync(context);

        return alertsView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared navigation state when the fragment goes away. The outer
        // refreshNavigation has no null check and relies on onViewCreated having set the view
        // model.
        requireActivity().runOnUiThread(() -> refreshNavigation());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        BottomNavigationActivity activity = (BottomNavigationActivity) getActivity();
        if (activity != null) {
            FirebaseAnalytics.getInstance(activity)
                    .setCurrentScreen(activity, "Alerts Fragment", activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // navigationViewModel is set only here, after onCreateView has already started loading, so the page
        // callbacks check it for null.
        navigationViewModel = new ViewModelProvider(requireActivity()).get(NavigationStateViewModel.class);
    }

    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        private void navigateToPayment(String url) {
            // Switches the bottom navigation to the payment tab and hands it the page URL. This
            // needs onViewCreated to have set navigationViewModel.
            navigationViewModel.select(NavigationStateViewModel.NavigationTab.TAB_PAYMENT, url);
        }

        @JavascriptInterface
        public void handleNavigation(String path, String url) {
            // Any path containing "payment", such as "/account/payment", triggers the switch.
            // Other paths are ignored.
            if (path.contains("payment")) {
                requireActivity().runOnUiThread(() -> {
                    navigateToPayment(url);
                });
            }
        }
    }


    // Handles links, errors and page state inside the WebView
    private class MyWebViewClient extends WebViewClient {

        /**
         * Holds the main-frame error of the current load. onPageStarted zeroes it, and
         * onPageCommitVisible reads it to choose between the error view and the page.
         */
        int errorCode;

        /**
         * Returning true means WebView never follows a link on its own. Every URL is handled
         * below, and same-site pages are loaded explicitly through webView.loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {

            try {
                // Error redirects are checked first, so an error URL on the stack host goes to
                // handleEmuError instead of being loaded.
                if (url.contains("error=EMU-")) {
                    handleEmuError(url);
                } else if (url.contains("sms") && url.contains("body")) {

                    // matches() needs the whole URL to fit. For example,
                    // "sms:5551234?body=ACTIVATE" yields phone "5551234" and body "ACTIVATE"; any
                    // other URL containing "sms" and "body" is dropped without loading anything.
                    String smsTo = "sms:(\\d+)\\?body=(ACTIVATE)";
                    Pattern pattern = Pattern.compile(smsTo);
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.matches()) {
                        String phone = matcher.group(1);
                        String body = matcher.group(2);
                        sendSms(phone, body);
                    }

                } else if (url.startsWith("tel:")) {
                    // "tel:5551234" splits into "tel" and "5551234". A URL with nothing after the
                    // colon throws here, and the catch below swallows it.
                    String uriParts[] = url.split("[:]");
                    String phoneNumber = uriParts[1];
                    dialNumber(phoneNumber);

                } else if (isStackPage(url)) {
                    webView.loadUrl(url);

                } else {
                    // Everything else goes to an outside app. If no app handles the URI,
                    // startActivity throws ActivityNotFoundException and the catch below prints
                    // it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (Exception e) {
                // Failures are only printed. The method still returns true, so the WebView stays
                // on its current page.
                e.printStackTrace();
            }
            return true;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new load starts with no error, so an error from an earlier load does not hide a
            // page that now loads.
            errorCode = 0;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The page can finish after the fragment is detached, when requireActivity would
            // throw, so the reset runs only while the fragment is added.
            if (isAdded()) requireActivity().runOnUiThread(() -> {
                refreshNavigation();
            });
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback also fires for sub-resources. Only a main page error marks the page as
            // failed in onPageCommitVisible.
            if (request.isForMainFrame()) {
                errorCode = error.getErrorCode();
                if (errorCode == 0)
                    showWebView();
                else
                    showError();
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // The refresh indicator and the logo are cleared once content is visible, whether or
            // not an error was recorded.
            swipeRefresh.setRefreshing(false);
            hideProgress();

            if (errorCode == 0) {
                showWebView();
            } else {
                showError();
            }

            super.onPageCommitVisible(view, url);
        }

        /**
         * Null until onViewCreated has run.
         */
        private void refreshNavigation() {
            if (navigationViewModel != null) {
                navigationViewModel.reset();
            }
        }
    }

    // Same handling for devices below API 23
    private class WebViewClient_21 extends WebViewClient {
        /**
         * Routes links the same way as MyWebViewClient, for older devices. It keeps no error code,
         * so onReceivedError switches the views directly.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {

            try {
                if (url.contains("error=EMU-")) {
                    handleEmuError(url);
                } else if (url.contains("sms") && url.contains("body")) {

                    String smsTo = "sms:(\\d+)\\?body=(ACTIVATE)";
                    Pattern pattern = Pattern.compile(smsTo);
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.matches()) {
                        String phone = matcher.group(1);
                        String body = matcher.group(2);
                        sendSms(phone, body);
                    }

                } else if (url.startsWith("tel:")) {
                    String uriParts[] = url.split("[:]");
                    String phoneNumber = uriParts[1];
                    dialNumber(phoneNumber);

                } else if (isStackPage(url)) {
                    webView.loadUrl(url);

                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // There is no onPageCommitVisible below API 23, so the indicator and logo are cleared
            // when the page finishes.
            swipeRefresh.setRefreshing(false);
            hideProgress();

            if (isAdded()) requireActivity().runOnUiThread(() -> {
                refreshNavigation();
            });

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (errorCode == 0)
                showWebView();
            else
                showError();
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        private void refreshNavigation() {
            if (navigationViewModel != null) {
                navigationViewModel.reset();
            }
        }
    }

    /**
     * Sizes the logo only for screens exactly 1080 or 1440 pixels wide. Any other width keeps the
     * size from the layout; the variable named density holds that width.
     */
    private void adjustLogoSize() {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.widthPixels;

        // applyDimension converts dp to pixels for this display. For example, 85 dp at density 3.0
        // gives 255 px, and 65 dp at density 4.0 gives 260 px.
        int sizeFor1080 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                85, getResources().getDisplayMetrics());

        int sizeFor1440 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                65, getResources().getDisplayMetrics());

        if (density == 1080) {
            progressLogo.getLayoutParams().height = sizeFor1080;
            progressLogo.getLayoutParams().width = sizeFor1080;
        } else if (density == 1440) {
            progressLogo.getLayoutParams().height = sizeFor1440;
            progressLogo.getLayoutParams().width = sizeFor1440;
        }
    }

    /**
     * Builds "<stackUrl>/s/<token>/<alertsPath>?displayMode=<skin>&lang=<lang>". For example,
     * light theme in English with stackUrl S, token T and path P gives
     * "S/s/T/P?displayMode=skin-default&lang=en-us"; dark theme uses skin-dark and Spanish uses
     * es-us.
     */
    private void loadPage(String stackToken) {

        if (DisplayUtil.isDarkThemeActive(context)) {
            webView.setBackgroundColor(context.getResources().getColor(R.color.dark_theme_background));
            if (DisplayUtil.isSpanish())
                currentUrl = stackUrl + "/s/" + stackToken + "/" + alertsPath + "?displayMode=skin-dark&lang=es-us";
            else
                currentUrl = stackUrl + "/s/" + stackToken + "/" + alertsPath + "?displayMode=skin-dark&lang=en-us";
        } else {
            if (DisplayUtil.isSpanish())
                currentUrl = stackUrl + "/s/" + stackToken + "/" + alertsPath + "?displayMode=skin-default&lang=es-us";
            else
                currentUrl = stackUrl + "/s/" + stackToken + "/" + alertsPath + "?displayMode=skin-default&lang=en-us";
        }

        loadUrl(currentUrl);
    }

    private void refreshNavigation() {
        navigationViewModel.reset();
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Compares only host and scheme, both ignoring case; path, port and query do not matter. A URL
     * on the same host with a different scheme is not a stack page, and a stackUrl without a host
     * matches nothing.
     */
    private boolean isStackPage(String url) {
        if (stackUrl == null || url == null) return false;
        Uri stack = Uri.parse(stackUrl);
        Uri target = Uri.parse(url);
        return stack.getHost() != null
                && stack.getHost().equalsIgnoreCase(target.getHost())
                && stack.getScheme() != null
                && stack.getScheme().equalsIgnoreCase(target.getScheme());
    }

    /**
     * Asks for the login's accounts using the activation token and device id; the answer arrives
     * later through the observer set in observeAccounts. requireNonNull throws
     * NullPointerException at once if stackUrl is null.
     */
    private void fetchAccounts() {
        HashMap<String, String> requestAccountV3Body = new HashMap<>();
        requestAccountV3Body.put("token", activationToken);
        requestAccountV3Body.put("device", LoginActivity.getDeviceId(context));
        accountViewModel.makeGetAccountV3Request(requestAccountV3Body, testMode, Objects.requireNonNull(stackUrl));
    }

    private void observeAccounts() {
        accountViewModel.getAccountV3Data().observe(getViewLifecycleOwner(), networkResult -> {
            onAccountResult(networkResult);
        });
    }

    /**
     * Success carries the accounts as a JSON array string, which Gson parses into List<AccountV3>.
     * Each failure kind shows a toast and opens login, and a result of any other type does
     * nothing.
     */
    private void onAccountResult(NetworkResult networkResult) {

        if (networkResult instanceof NetworkResult.Success) {
            String result = (String) networkResult.getData();
            Gson gson = new Gson();
            TypeToken<List<AccountV3>> typeToken = new TypeToken<List<AccountV3>>() {};
            onAccountsLoaded(gson.fromJson(result, typeToken.getType()));
        } else if (networkResult instanceof NetworkResult.GetAccountInvalidToken) {
            showInvalidTokenError();
        } else if (networkResult instanceof NetworkResult.GetAccountNoAccountError) {
            showNoAccountError();
        } else if (networkResult instanceof NetworkResult.ConnectionError) {
            showConnectionError();
        } else if (networkResult instanceof NetworkResult.Error) {
            showConnectionError();
        }
    }

    /**
     * EMU-005 refetches the accounts to get a fresh token and reload the page. EMU-001 to 004 and
     * EMU-006 open login with that code, and any other EMU code is ignored.
     */
    private void handleEmuError(String url) {
        if (url.contains("error=EMU-005")) {
            fetchAccounts();
        } else if (url.contains("error=EMU-001")) {
            DisplayUtil.startLoginWithError("EMU-001", context);
        } else if (url.contains("error=EMU-002")) {
            DisplayUtil.startLoginWithError("EMU-002", context);
        } else if (url.contains("error=EMU-003")) {
            DisplayUtil.startLoginWithError("EMU-003", context);
        } else if (url.contains("error=EMU-004")) {
            DisplayUtil.startLoginWithError("EMU-004", context);
        } else if (url.contains("error=EMU-006")) {
            DisplayUtil.startLoginWithError("EMU-006", context);
        }
    }

    private void sendSms(String phoneNumber, String message) {
        // With ACTION_SENDTO, the "smsto:" URI opens a messaging app addressed to the number, and
        // the "sms_body" extra fills in the text.
        String smsTo = "smsto:" + phoneNumber;
        Uri uri = Uri.parse(smsTo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        intent.setData(uri);
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    private void dialNumber(String number) {
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Stores the meters first, then the accounts for activeLogin. The token of the account at
     * spinnerPosition, in primary-first order, then replaces muStackToken and the page reloads.
     */
    public void onAccountsLoaded(List<AccountV3> accountV3s) {
        saveAccounts(accountV3s);
        dbWorker.updateAccountV3Data(activeLogin, accountV3s);

        try {
            // If spinnerPosition is past the end of the list, for example 2 with two accounts, the
            // exception goes to Crashlytics. muStackToken keeps its old value, and the page
            // reloads with it.
            muStackToken = StringUtils.sortPrimaryFirst(accountV3s).get(spinnerPosition).getMUStackToken();
        } catch (IndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        loadPage(muStackToken);
    }

    public void showNoAccountError() {
        hideProgress();
        Toast.makeText(context, context.getString(R.string.no_account_error_msg), Toast.LENGTH_SHORT).show();
        openLogin();
    }

    public void showInvalidTokenError() {
        hideProgress();
        Toast.makeText(context, context.getString(R.string.invalid_token_message), Toast.LENGTH_SHORT).show();
        openLogin();
    }

    /**
     * Both ConnectionError and the general Error end here. Like the other two error paths, it
     * hides the logo, shows a toast and starts LoginActivity.
     */
    public void showConnectionError() {
        hideProgress();
        Toast.makeText(context, context.getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
        openLogin();
    }

    /**
     * Stamps activeLogin on each account and on every one of its meters, then inserts that
     * account's meters in one call per account.
     */
    private void saveAccounts(List<AccountV3> accounts) {
        for (int i = 0; i < accounts.size(); i++) {
            AccountV3 account = accounts.get(i);
            List<MeterV3> meters = account.getMeterV3s();

            account.setAccountLogin(activeLogin);

            for (int j = 0; j < meters.size(); j++) {
                MeterV3 meter = meters.get(j);
                meter.setAccountLogin(account.getAccountLogin());

            }
            dbWorker.insertMeterV3Data(meters);
        }
    }

    private void openLogin() {
        Intent login = new Intent(context, LoginActivity.class);
        startActivity(login);
    }

    private void enableWebDebugging() {
        // Debugging is enabled only in test mode. The setting is static and applies to every
        // WebView in the app process.
        if (testMode) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void hideProgress() {
        if (progressLogo != null)
            progressLogo.setVisibility(View.GONE);
    }

    private void showError() {
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }
}
