/*
 * Shows a payment web page in a WebView for the active utility account and routes the page's
 * navigation and errors. Arguments from newInstance fill the fields in onCreate. onCreateView then
 * configures the WebView and either restores the state saved in onPause or builds the page URL
 * with loadPaymentPage. Link clicks go through shouldOverrideUrlLoading, where error URLs either
 * open login or refetch accounts through the activity-scoped AccountV3ViewModel. The observed
 * result is saved locally and picks a fresh token before the page reloads. Page JavaScript calls
 * back through the "Android" interface to switch the shown path or open a browser.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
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

import dagger.hilt.android.AndroidEntryPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@AndroidEntryPoint
public class PaymentFragment extends Hilt_PaymentFragment {
    private String pageUrl;
    private boolean isTestMode;
    private Context context;
    private String activeLogin;
    private AccountV3ViewModel accountViewModel;
    private NavigationStateViewModel navigationStateViewModel;
    private WebView webView;
    private DBWorkerAsync dbWorker;
    /**
     * Base of every page URL, and the origin that isStackPage compares links against.
     */
    private String stackUrl;
    /**
     * Path segment placed after "/s/" in the page URL; onAccountsLoaded replaces it after an
     * account refetch.
     */
    private String muStackToken;
    private ProgressLogo progressLogo;
    private String paymentPath;
    private  String activationToken;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept in a field rather than in savedInstanceState, so it can restore the page only when this
     * same fragment instance recreates its view.
     */
    private Bundle savedWebViewState;
    private LinearLayout errorContainer;
    /**
     * When non-empty, this replaces paymentPath in the page URL; the page's handleNavigation call
     * sets it.
     */
    private String navigationUrl;
    /**
     * Index into the account list after StringUtils.sortPrimaryFirst reorders it, used to choose
     * which account's token is loaded.
     */
    private Integer spinnerPosition;

    /**
     * Resizes the progress logo only for screens exactly 1080 or 1440 pixels wide; any other width
     * keeps the layout's size. The dp values become pixels for the current density, e.g. 85dp at
     * density 3.0 gives 255px.
     */
    private void adjustLogoSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int sizeInDp = 85;
        int sizeInPx1080 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, getResources().getDisplayMetrics());
        int sizeInDp2 = 65;
        int sizeInPx1440 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp2, getResources().getDisplayMetrics());

        switch (width) {
            case 1080:
                progressLogo.getLayoutParams().height = sizeInPx1080;
                progressLogo.getLayoutParams().width = sizeInPx1080;
                break;
            case 1440:
                progressLogo.getLayoutParams().height = sizeInPx1440;
                progressLogo.getLayoutParams().width = sizeInPx1440;
                break;
        }
    }

    /**
     * Asks the view model to fetch accounts again with the activation token and device id; the
     * answer arrives through observeAccounts, not as a return value.
     */
    private void refetchAccounts() {
        Map map = new HashMap<>();
        map.put("token", activationToken);
        map.put("device", LoginActivity.getDeviceId(context));

        accountViewModel.makeGetAccountV3Request(map, isTestMode, Objects.requireNonNull(stackUrl));
    }

    /**
     * Tied to the view lifecycle, so results stop arriving once the view is destroyed; every
     * emitted result goes to onAccountsResult.
     */
    private void observeAccounts() {
        accountViewModel.getAccountV3Data().observe(getViewLifecycleOwner(), networkResult -> {
            onAccountsResult(networkResult);
        });
    }

    /**
     * Only EMU-005 retries, by refetching accounts and then reloading with a new token; EMU-001 to
     * 004 and 006 open login with that code, and any other code is ignored.
     */
    private void handleErrorUrl(String url) {
        if (url.contains("error=EMU-005")) {
            refetchAccounts();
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

    /**
     * Same origin means host (case-insensitive), scheme and port all match. Uri reports -1 for a
     * missing port, so "S" and "S:443" count as different. Null stackUrl or url gives false.
     */
    private boolean isStackPage(String url) {
        if (stackUrl == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(stackUrl);
        Uri target = Uri.parse(url);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    /**
     * Same-origin links stay in the WebView; anything else opens in an external app through
     * ACTION_VIEW.
     */
    private void openNavigatedUrl(String url) {
        if (isStackPage(url)) {
            webView.loadUrl(url);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    /**
     * Builds stackUrl/s/token/path?displayMode=…&lang=…. The path is navigationUrl if it is
     * non-empty, otherwise paymentPath; the skin follows the dark theme and lang follows Spanish.
     * Example: base S, token T, path pay, light theme, English gives
     * S/s/T/pay?displayMode=skin-default&lang=en-us.
     */
    private void loadPaymentPage(String muStackToken) {
        if (DisplayUtil.isDarkThemeActive(context)) {
            // Dark background is set before loading so the WebView does not flash its default
            // color while the page renders.
            webView.setBackgroundColor(context.getResources().getColor(R.color.webview_dark_background));
            if (DisplayUtil.isSpanish()) {
                if (navigationUrl == null || navigationUrl.isEmpty()) {
                    pageUrl = stackUrl + "/s/" + muStackToken + "/" + paymentPath + "?" + "displayMode=skin-dark&lang=es-us";
                } else {
                    pageUrl = stackUrl + "/s/" + muStackToken + "/" + navigationUrl + "?" + "displayMode=skin-dark&lang=es-us";
                }
            } else {
                if (navigationUrl == null || navigationUrl.isEmpty()) {
                    pageUrl = stackUrl + "/s/" + muStackToken + "/" + paymentPath + "?" + "displayMode=skin-dark&lang=en-us";
                } else {
                    pageUrl = stackUrl + "/s/" + muStackToken + "/" + navigationUrl + "?" + "displayMode=skin-dark&lang=en-us";
                }
            }

        } else if (DisplayUtil.isSpanish()) {
            if (navigationUrl != null && !navigationUrl.isEmpty()) {
                pageUrl = stackUrl + "/s/" + muStackToken + "/" + navigationUrl + "?" + "displayMode=skin-default&lang=es-us";
            } else {
                pageUrl = stackUrl + "/s/" + muStackToken + "/" + paymentPath + "?" + "displayMode=skin-default&lang=es-us";
            }

        } else {
            if (navigationUrl != null && !navigationUrl.isEmpty()) {
                pageUrl = stackUrl + "/s/" + muStackToken + "/" + navigationUrl + "?" + "displayMode=skin-default&lang=en-us";
            } else {
                pageUrl = stackUrl + "/s/" + muStackToken + "/" + paymentPath + "?" + "displayMode=skin-default&lang=en-us";
            }
        }

        loadUrl(pageUrl);
    }

    /**
     * Success bodies are parsed as a JSON array of AccountV3. The token, no-account and
     * connection/generic errors each show a toast and open login. Any other result type does
     * nothing.
     */
    private void onAccountsResult(NetworkResult result
    ) {
        if (result instanceof NetworkResult.Success) {
            String body = (String) result.getData();
            List delegateAccounts = new Gson()
                    .fromJson(body, new TypeToken<List<AccountV3>>() {
                    }.getType());

            onAccountsLoaded(delegateAccounts);
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            showInvalidTokenError();
        } else if (result instanceof NetworkResult.GetAccountNoAccountError) {
            showNoAccountError();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            showConnectionError();
        }
    }

    /**
     * Used on API 23 and above. It hides the page behind the error container when the main frame
     * fails, tracked through errorCode.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Zero means the current main-frame load has seen no error; onPageStarted resets it and
         * onReceivedError sets it.
         */
        int errorCode;

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Stops the pull-to-refresh spinner and progress logo when content first becomes
            // visible, then picks the web view or the error container by the error state.
            swipeRefreshLayout.setRefreshing(false);
            hideProgressLogo();

            if (errorCode == 0) {
                showWebView();
            } else {
                showErrorContainer();
            }

            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Check if the fragment is still added before running on the activity
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    refreshNavigationState();
                });
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            errorCode = 0;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors from images, scripts and other subresources are passed on without touching
            // the visible state; only main-frame failures switch to the error container.
            if (!request.isForMainFrame()) {
                super.onReceivedError(view, request, error);
                return;
            }
            errorCode = error.getErrorCode();

            if (errorCode == 0) {
                showWebView();
            } else {
                showErrorContainer();
            }

            super.onReceivedError(view, request, error);
        }

        /**
         * Null-checked because navigationStateViewModel is only assigned in onViewCreated, after
         * the first page load may already have started.
         */
        private void refreshNavigationState() {
            if (navigationStateViewModel != null) {
                navigationStateViewModel.reset();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.contains("error=EMU-")) {
                    handleErrorUrl(url);
                } else {
                    openNavigatedUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Called from onDestroy; unlike the client copies it has no null check.
     */
    private void refreshNavigationState() {
        navigationStateViewModel.reset();
    }

    /**
     * Client for devices below API 23. It lacks the request-based error callback, so it switches
     * views directly from the legacy error code.
     */
    private class WebViewClient_21 extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            swipeRefreshLayout.setRefreshing(false);
            hideProgressLogo();

            // Check if the fragment is still added before running on the activity
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    refreshNavigationState();
                });
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (errorCode == 0) {
                showWebView();
            } else {
                showErrorContainer();
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        private void refreshNavigationState() {
            if (navigationStateViewModel != null) {
                navigationStateViewModel.reset();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.contains("error=EMU-")) {
                    handleErrorUrl(url);
                } else {
                    openNavigatedUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Starts the progress animation before loading; the client callbacks hide it when the page
     * shows or finishes.
     */
    private void loadUrl(String pageUrl) {
        progressLogo.startAnimation();
        webView.loadUrl(pageUrl);
    }

    public PaymentFragment() {
    }

    /**
     * These bundle keys must match the ones read in onCreate. spinnerPosition is unboxed by
     * putInt, so a null value throws NullPointerException.
     */
    public static PaymentFragment newInstance(
            String utility,
            String activeStackUrl,
            boolean isTestMode,
            String activeLogin,
            String muStackToken,
            String paymentPath,
            String activationToken,
            Integer spinnerPosition,
            String navigationUrl) {

        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString("currentUtility", utility);
        args.putString("currentStackUrl", activeStackUrl);
        args.putString("activeLogin", activeLogin);
        args.putBoolean("isTest_Mode", isTestMode);
        args.putString("currentMUStackToken", muStackToken);
        args.putString("currentPaymentPath", paymentPath);
        args.putString("activationToken", activationToken);
        args.putInt("spinnerPosition", spinnerPosition);
        args.putString("navigationUrl", navigationUrl);
        fragment.setArguments(args);


        return fragment;
    }

    /**
     * Sets each account and its meters to the active login before inserting that account's meters,
     * so the stored rows are filed under the current user.
     */
    private void saveAccounts(List accounts) {
        for (int i = 0; i < accounts.size(); i++) {
            AccountV3 account = (AccountV3) accounts.get(i);
            List meterV3s = account.getMeterV3s();
            account.setAccountLogin(activeLogin);

            for (int j = 0; j < meterV3s.size(); j++) {
                MeterV3 meterV3 = (MeterV3) meterV3s.get(j);
                meterV3.setAccountLogin(account.getAccountLogin());
            }

            dbWorker.insertMeterV3Data(meterV3s);
        }
    }

    private void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
    }

    private void enableWebDebugging() {
        if (isTestMode) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void hideProgressLogo() {
        if (progressLogo != null) {
            progressLogo.setVisibility(View.GONE);
        }
    }

    private void showErrorContainer() {
        webView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * Saves the meters and accounts, then takes the token of the account at spinnerPosition in the
     * sorted list. Example: position 1 in a sorted list [A, B] gives B's token. If the index is
     * out of range, the error goes to Crashlytics and the previous token is reused for the reload.
     */
    public void onAccountsLoaded(List accounts) {
        saveAccounts(accounts);
        dbWorker.updateAccountV3Data(activeLogin, accounts);

        try {
            muStackToken = ((AccountV3) StringUtils.sortPrimaryFirst(accounts).get(spinnerPosition)).getMUStackToken();
        } catch (IndexOutOfBoundsException exception) {
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(exception.getMessage()));
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        loadPaymentPage(muStackToken);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for toasts, resources, intents and the database worker used later by the helpers.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            activeLogin = getArguments().getString("activeLogin");
            isTestMode = getArguments().getBoolean("isTest_Mode");
            stackUrl = getArguments().getString("currentStackUrl");
            muStackToken = getArguments().getString("currentMUStackToken");
            paymentPath = getArguments().getString("currentPaymentPath");
            activationToken = getArguments().getString("activationToken");
            spinnerPosition = getArguments().getInt("spinnerPosition");
            navigationUrl = getArguments().getString("navigationUrl");
        }

        // Scoped to the activity, so the same instance and its LiveData are shared with other
        // fragments of that activity.
        accountViewModel = new ViewModelProvider(requireActivity()).get(AccountV3ViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        webView = view.findViewById(R.id.web);
        progressLogo = view.findViewById(R.id.h_progress_logo);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        errorContainer = view.findViewById(R.id.web_gone_container);

        // Process-wide static switch, turned on only in test mode.
        enableWebDebugging();

        {
            // Must run after progressLogo is looked up, since it changes its layout params.
            adjustLogoSize();
            WebSettings webSettings = webView.getSettings();
            // JavaScript is required both for the page and for the "Android" interface registered
            // below.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                webView.setWebViewClient(new MyWebViewClient());
            } else {
                webView.setWebViewClient(new WebViewClient_21());
            }

            // Created before any account result can arrive, because onAccountsLoaded writes
            // through it.
            dbWorker = new DBWorkerAsync(context);
            webView.addJavascriptInterface(new WebAppInterface(getContext()), "Android");

            // A restored view keeps its last page and history; otherwise the URL is built from the
            // arguments.
            if (savedWebViewState != null) {
                webView.restoreState(savedWebViewState);
            } else {
                loadPaymentPage(muStackToken);
            }

            observeAccounts();

            // Pull-to-refresh reloads whatever page is current, not the rebuilt payment URL.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webView.reload();
                }
            });
        }

        return view;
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
    public void onPause() {
        super.onPause();

        savedWebViewState = new Bundle();
        // Saves the history and current page into the field that onCreateView restores from when
        // the view comes back.
        webView.saveState(savedWebViewState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host is BottomNavigationActivity; with any other host the cast throws
        // ClassCastException.
        BottomNavigationActivity activity = (BottomNavigationActivity) getActivity();

        if (activity != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            mFirebaseAnalytics.setCurrentScreen(activity, "Payment Fragment", activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the navigation state when the fragment goes away, matching the reset done after
        // each page finishes.
        requireActivity().runOnUiThread(() -> {
            refreshNavigationState();
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned only here, after onCreateView has already started the first load, so earlier
        // client callbacks see null.
        navigationStateViewModel = new ViewModelProvider(requireActivity()).get(NavigationStateViewModel.class);
    }

    public class WebAppInterface {
        Context context;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            context = c;
        }

        private void reloadPayment() {
            loadPaymentPage(muStackToken);
        }

        @JavascriptInterface
        public void handleNavigation(String navigationName, String path) {
            // Only navigation names containing "payment" are handled. The new path is stored so
            // loadPaymentPage uses it instead of paymentPath, and the reload is posted to the UI
            // thread because it touches the WebView.
            if (navigationName.contains("payment")) {
                navigationUrl = path;
                requireActivity().runOnUiThread(this::reloadPayment);
            }
        }

        /**
         * This method opens a link in the device's default browser
         */
        @JavascriptInterface
        public void openLinkInBrowser(String url) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    /**
     * Each of these error handlers hides the logo, shows a short toast and sends the user to
     * LoginActivity.
     */
    public void showConnectionError() {
        hideProgressLogo();

        Toast.makeText(context, context.getString(R.string.generic_check_internet), Toast.LENGTH_SHORT).show();

        openLogin();
    }

    public void showInvalidTokenError() {
        hideProgressLogo();

        Toast.makeText(context, context.getString(R.string.invalid_security_token), Toast.LENGTH_SHORT).show();

        openLogin();
    }

    public void showNoAccountError() {
        hideProgressLogo();

        Toast.makeText(context, context.getString(R.string.no_account), Toast.LENGTH_SHORT).show();

        openLogin();
    }
}
