/*
 * Shows the account's usage pages in a WebView, building each page URL from the stack URL, a stack
 * token and a home path passed as fragment arguments, plus the current theme and language. The web
 * view clients route every navigation: URLs carrying an "error=EMU-" marker go to handleErrorUrl,
 * URLs with the stack's scheme and host stay in the WebView, and the rest open in another app. The
 * EMU-005 error asks the shared AccountV3ViewModel for accounts, and the observed result either
 * stores accounts and meters, picks a new stack token and reloads the page, or shows a toast and
 * opens LoginActivity. Page JavaScript can call the "Android" bridge to switch to the payment tab
 * or open a link. Downloads of data: URLs are decoded as base64 PNG charts and saved through
 * MediaStore or to external storage, while other URLs are handed to DownloadManager.
 */
package com.galnozo.myusage.new_ui;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galnozo.myusage.LoginActivity;
import com.galnozo.myusage.R;
import com.galnozo.myusage.base.DateFormatter;
import com.galnozo.myusage.data.local.DBWorkerAsync;
import com.galnozo.myusage.data.network.NetworkResult;
import com.galnozo.myusage.models.entity.AccountV3;
import com.galnozo.myusage.models.entity.MeterV3;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.NavigationStateViewModel;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.PushNotificationUtil;
import com.galnozo.myusage.utils.StringUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class HomeFragment extends Fragment {

    /**
     * Set in onAttach and used for strings, toasts, the DB worker, the content resolver and the
     * download service.
     */
    private Context context;
    private String currentUtility;
    /**
     * Base of every page URL, and the reference scheme and host that isStackUrl compares against.
     */
    private String stackUrl;
    private String currentUrl;
    private boolean isTestMode;
    private String accountLogin;
    private String muStackToken;
    /**
     * Index into the primary-first sorted account list that onAccountsLoaded reads to pick the new
     * stack token.
     */
    private Integer spinnerPosition;
    /**
     * Sent as the "token" parameter when the EMU-005 error triggers requestAccounts.
     */
    private String activationToken;
    private String homePath;
    private AccountV3ViewModel accountViewModel;
    private NavigationStateViewModel navigationStateViewModel;
    private DBWorkerAsync dbWorker;


    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout errorLayout;
    private String notificationTitle;
    /**
     * Filled in onPause and handed to restoreState in onActivityCreated; it is null until the
     * first pause.
     */
    private Bundle savedWebViewState;
    private ProgressLogo progressLogo;
    /**
     * Holds the most recently decoded chart, which is also passed to the picture notification.
     */
    private Bitmap chartBitmap;
    /**
     * Tags the storage permission request so that onRequestPermissionsResult can recognise its
     * answer.
     */
    private int permissionRequestCode = 1;
    /**
     * Download URL held back while the storage permission is being requested, then replayed once
     * it is granted.
     */
    private String pendingChartUrl;
    private final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public HomeFragment() {
    }

    /**
     * The keys written here must match the ones read back in onCreate. spinnerPosition is unboxed by
     * putInt, so passing null throws NullPointerException.
     */
    public static HomeFragment newInstance(String currentUtility, String currentStackUrl,
                                           boolean isTest_Mode, String accountLogin, String muStackToken,
                                           String homePath, String activationToken, Integer spinnerPosition) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("currentUtility", currentUtility);
        args.putString("currentStackUrl", currentStackUrl);
        args.putBoolean("isTest_Mode", isTest_Mode);
        args.putString("activeLogin", accountLogin);
        args.putString("currentMUStackToken", muStackToken);
        args.putString("currentHomePath", homePath);
        args.putString("activationToken", activationToken);
        args.putInt("spinnerPosition", spinnerPosition);
        homeFragment.setArguments(args);

        return homeFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance the fragment and its fields are kept when the activity is
        // recreated for a configuration change.
        setRetainInstance(true);

        // Keys match those written in newInstance; without arguments every field keeps its default
        // of null or false.
        if (getArguments() != null) {
            currentUtility = getArguments().getString("currentUtility");
            stackUrl = getArguments().getString("currentStackUrl");
            isTestMode = getArguments().getBoolean("isTest_Mode");
            accountLogin = getArguments().getString("activeLogin");
            muStackToken = getArguments().getString("currentMUStackToken");
            homePath = getArguments().getString("currentHomePath");
            activationToken = getArguments().getString("activationToken");
            // getInt returns 0 when the key is absent.
            spinnerPosition = getArguments().getInt("spinnerPosition");
        }

        setHasOptionsMenu(true);

        // Scoped to the activity, so every fragment of the same activity shares this view model
        // and its account data.
        accountViewModel = new ViewModelProvider(requireActivity()).get(AccountV3ViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_layout, container, false);
        webView = view.findViewById(R.id.webView2);
        progressLogo = view.findViewById(R.id.satLogo2);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        errorLayout = view.findViewById(R.id.html_error_layout);
        // Used as the title of the notification shown after a chart is saved.
        notificationTitle = context.getString(R.string.notification_title);

        // Enable the debugger for test build only
        enableWebDebugging();

        // Set progress logo size
        adjustProgressLogoSize();

        // Set up webview
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        // onPageCommitVisible and the WebResourceRequest-based onReceivedError exist only from API
        // 23, so older devices use WebViewClient_21 with the older error callback.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            webView.setWebViewClient(new MyWebViewClient());
        } else {
            webView.setWebViewClient(new WebViewClient_21());
        }

        // The logo keeps animating until a page finishes or commits, or an account request fails.
        progressLogo.startAnimation();

        //Init DB Async
        dbWorker = new DBWorkerAsync(context);

        // Page JavaScript reaches the bridge as the global "Android"; only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new WebAppInterface((getContext())), "Android");

        // The first load uses the token from the arguments, and onAccountsLoaded reloads later
        // with a token taken from fresh account data.
        loadSkinUrl(muStackToken);
        // Tied to the view lifecycle owner, so results stop arriving once the view is destroyed.
        observeAccounts();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is cleared again in onPageFinished and onPageCommitVisible.
                webView.reload();
            }
        });

        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype,
                                     contentLength) -> onDownloadRequested(url, userAgent, contentDisposition,
                mimetype, contentLength));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned only after onCreateView has already started the first load, which is why both
        // refreshNavigation methods check it for null.
        navigationStateViewModel = new ViewModelProvider(requireActivity()).get(NavigationStateViewModel.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores what onPause captured. The bundle lives in a field, so it lasts only as long as this
        // fragment instance.
        webView.restoreState(savedWebViewState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A new bundle replaces the previous one on every pause, so only the latest state is
        // restored.
        savedWebViewState = new Bundle();
        webView.saveState(savedWebViewState);
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Error code of the current main-frame load; 0 means no error so far.
         */
        int errorCode;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap loadedIcon) {
            // Reset at each page start so that an error from an earlier load does not hide the new
            // page.
            errorCode = 0;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Runs once the new page is ready to draw and picks the WebView or the error layout
            // from errorCode.
            swipeRefreshLayout.setRefreshing(false);
            hideProgressLogo();
            if (errorCode == 0) {
                showWebView();
            } else {
                showErrorView();
            }
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            swipeRefreshLayout.setRefreshing(false);
            hideProgressLogo();

            if (isAdded()) {
                // isAdded guards requireActivity, which throws once the fragment is detached.
                requireActivity().runOnUiThread(() -> refreshNavigation());
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError errorResponse) {
            // Called for any failed resource of the page, not only the main document. Only the
            // main document's code is stored, and it is read again in onPageCommitVisible.
            if (request.isForMainFrame()) {
                errorCode = errorResponse.getErrorCode();
                if (errorCode == 0) {
                    showWebView();
                } else {
                    showErrorView();
                }
            }

            super.onReceivedError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // For example, a redirect whose URL contains "error=EMU-005" calls handleErrorUrl,
                // which requests accounts, and the WebView does not load that URL itself.
                if (url.contains("error=EMU-")) {
                    handleErrorUrl(url);
                } else if (isStackUrl(url)) {
                    // Same scheme and host, so the URL is loaded inside the WebView; returning
                    // true keeps the WebView from also loading it.
                    webView.loadUrl(url);
                } else {
                    // If no app can handle the URL, the exception is caught and printed, and the
                    // page stays where it was.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always true, so every navigation goes through one of the three branches above.
            return true;
        }

        private void refreshNavigation() {
            if (navigationStateViewModel != null) {
                // Called after each finished page, so the shared navigation state returns to its
                // reset value.
                navigationStateViewModel.reset();
            }
        }
    }

    private class WebViewClient_21 extends WebViewClient {

        /**
         * No per-load error state is kept here, so there is nothing to reset.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap loadedIcon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            swipeRefreshLayout.setRefreshing(false);
            hideProgressLogo();

            if (isAdded()) {
                requireActivity().runOnUiThread(() -> refreshNavigation());
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // No onPageCommitVisible is used on these API levels, so the view is switched as soon
            // as the error is reported.
            if (errorCode == 0) {
                showWebView();
            } else {
                showErrorView();
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.contains("error=EMU-")) {
                    handleErrorUrl(url);
                } else if (isStackUrl(url)) {
                    webView.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        private void refreshNavigation() {
            if (navigationStateViewModel != null) {
                navigationStateViewModel.reset();
            }
        }
    }

    /**
     * Returns true only when scheme and host both match stackUrl, ignoring case; port, path and
     * query are not compared. For example, a URL on the same host but with scheme http, when
     * stackUrl uses https, returns false.
     */
    private boolean isStackUrl(String url) {
        if (url == null || stackUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri stack = Uri.parse(stackUrl);
        // A URL without a host gives a null target host, and equalsIgnoreCase(null) returns false.
        return stack.getHost() != null
                && stack.getHost().equalsIgnoreCase(target.getHost())
                && stack.getScheme() != null
                && stack.getScheme().equalsIgnoreCase(target.getScheme());
    }

    /**
     * The debugging switch is static and applies to every WebView in the process.
     */
    private void enableWebDebugging() {
        if (isTestMode) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Resizes the logo only when the screen width is exactly 1080 or 1440 pixels, to 85 dp or 65
     * dp; at a density of 3.0, 85 dp comes to 255 px. Every other width keeps the size from the
     * layout.
     */
    private void adjustProgressLogoSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Holds the display width in pixels.
        int logicalDensity = metrics.widthPixels;
        int logoSize1 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
        int logoSize2 = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        if (logicalDensity == 1080) {
            progressLogo.getLayoutParams().height = logoSize1;
            progressLogo.getLayoutParams().width = logoSize1;
        } else if (logicalDensity == 1440) {
            progressLogo.getLayoutParams().height = logoSize2;
            progressLogo.getLayoutParams().width = logoSize2;
        }
    }

    /**
     * Null-checked because the account error handlers can run when no view is bound.
     */
    private void hideProgressLogo() {
        if (progressLogo != null) {
            progressLogo.setVisibility(View.GONE);
        }
    }

    private void showErrorView() {
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Its annotated methods are called from page JavaScript on a WebView thread rather than the UI
     * thread, which is why navigation is posted to the UI thread.
     */
    public class WebAppInterface {
        Context context;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void handleNavigation(String loadedPageName, String loadedPageUrl) {
            // Only page names containing "payment" switch tabs; every other name is ignored.
            if (loadedPageName.contains("payment")) {
                requireActivity().runOnUiThread(() -> navigateToPayment(loadedPageUrl));
            }
        }

        @JavascriptInterface
        public void openLinkInBrowser(String url) {
            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse(url));
            startActivity(intent);
        }

        private void navigateToPayment(String paymentUrl) {
            // Hands the URL to the shared navigation state so that the payment tab can open it.
            navigationStateViewModel.select(NavigationStateViewModel.NavigationTab.TAB_PAYMENT, paymentUrl);
        }
    }

    // Send a token to get accounts
    private void requestAccounts() {
        // Request parameters are "token", holding the activation token, and "device", holding the
        // device id from LoginActivity.
        Map<String, String> params = new HashMap<>();
        params.put("token", activationToken);
        String deviceInfo = LoginActivity.getDeviceId(context);
        params.put("device", deviceInfo);

        // requireNonNull throws NullPointerException if no stack URL was passed in the arguments.
        accountViewModel.makeGetAccountV3Request(params, isTestMode, Objects.requireNonNull(stackUrl));
    }


    private void observeAccounts() {
        accountViewModel.getAccountV3Data().observe(getViewLifecycleOwner(), this::handleAccountResult);
    }

    /**
     * Success carries a JSON array string that is parsed into accounts; any result type not listed
     * here is ignored.
     */
    private void handleAccountResult(NetworkResult result) {
        if (result instanceof NetworkResult.Success) {
            String data = (String) result.getData();
            // The anonymous TypeToken subclass keeps the List<AccountV3> element type, which Gson
            // needs to build AccountV3 objects.
            Type type = new TypeToken<List<AccountV3>>(){}.getType();
            List<AccountV3> accounts = new Gson().fromJson(data, type);
            onAccountsLoaded(accounts);
        } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
            onInvalidToken();
        } else if (result instanceof NetworkResult.GetAccountNoAccountError) {
            onNoAccountError();
        } else if (result instanceof NetworkResult.ConnectionError || result instanceof NetworkResult.Error) {
            onConnectionError();
        }
    }

    /**
     * Each of the three error handlers hides the logo, shows its own message and opens the login
     * screen.
     */
    public void onInvalidToken() {
        hideProgressLogo();
        Toast.makeText(context, context.getString(R.string.invalid_token),
                Toast.LENGTH_SHORT).show();
        navigateToLogin();
    }

    public void onNoAccountError() {
        hideProgressLogo();
        Toast.makeText(context, context.getString(R.string.account_not_found),
                Toast.LENGTH_SHORT).show();
        navigateToLogin();
    }

    public void onConnectionError() {
        hideProgressLogo();
        Toast.makeText(context, context.getString(R.string.network_error),
                Toast.LENGTH_SHORT).show();
        navigateToLogin();
    }

    /**
     * Order matters: saveAccountsAndMeters stamps the login on each account before
     * updateAccountV3Data stores the same list.
     */
    public void onAccountsLoaded(List<AccountV3> accounts) {
        //update the accounts and meters data by active account.
        saveAccountsAndMeters(accounts);

        //Update the Accounts and Meters data by active account
        dbWorker.updateAccountV3Data(accountLogin, accounts);

        try {
            // For example, with spinnerPosition 1 and a sorted list of the primary account, B and
            // C, B's token is used. If the index is out of range, the exception is reported and
            // the page reloads with the previous token.
            muStackToken = StringUtils.sortPrimaryFirst(accounts).get(spinnerPosition).getMUStackToken();

        } catch (IndexOutOfBoundsException ae) {
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(ae.getMessage()));
            FirebaseCrashlytics.getInstance().recordException(ae);
        }
        loadSkinUrl(muStackToken);
    }

    /**
     * Mutates the given accounts, setting each account's login and copying it to each of its
     * meters, then inserts the meters once per account.
     */
    private void saveAccountsAndMeters(List<AccountV3> accounts) {
        //update the accounts and meters data by active account.
        for (int i = 0; i < accounts.size(); i++) {
            AccountV3 account = accounts.get(i);
            List<MeterV3> meters = account.getMeterV3s();

            account.setAccountLogin(accountLogin);
            for (int j = 0; j < meters.size(); j++) {
                meters.get(j).setAccountLogin(account.getAccountLogin());
            }

            dbWorker.insertMeterV3Data(meters);
        }
    }

    private void navigateToLogin() {
        // No intent flags are set, so LoginActivity opens on top of the current stack.
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Builds stackUrl + "/s/" + token + "/" + homePath + "?displayMode=" + skin + "&lang=" +
     * language. For example, with token T, home path "home", dark theme and Spanish, the path ends
     * in /s/T/home?displayMode=skin-dark&lang=es-us.
     */
    private void loadSkinUrl(String stackToken) {
        //Set WebView Skin
        if (DisplayUtil.isDarkThemeActive(context)) {
            //Set background color for dark mode.
            webView.setBackgroundColor(context.getResources().getColor(R.color.colorTextDark));
            if (DisplayUtil.isSpanish()) {
                currentUrl = stackUrl + "/s/" + stackToken + "/" + homePath + "?displayMode=skin-dark&lang=es-us";
            } else {
                currentUrl = stackUrl + "/s/" + stackToken + "/" + homePath + "?displayMode=skin-dark&lang=en-us";
            }
        } else {
            if (DisplayUtil.isSpanish()) {
                currentUrl = stackUrl + "/s/" + stackToken + "/" + homePath + "?displayMode=skin-default&lang=es-us";
            } else {
                currentUrl = stackUrl + "/s/" + stackToken + "/" + homePath + "?displayMode=skin-default&lang=en-us";
            }
        }
        loadUrl(currentUrl);
    }

    private void loadUrl(String newUrl) {
        webView.loadUrl(newUrl);
    }

    /**
     * Below Android 10 (Q) without write permission, the URL is stored and permission is
     * requested, and nothing is saved yet. From Q on, the check is skipped and data: URLs are
     * saved through MediaStore.
     */
    private void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Context applicationContext = context.getApplicationContext();
        //start downloading if the permission has been granted
        if (!hasPermissions(applicationContext, storagePermissions) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Requested through this fragment so its onRequestPermissionsResult receives the answer.
            pendingChartUrl = url;
            requestPermissions(storagePermissions, permissionRequestCode);

        } else {
            // data: URLs are decoded here because a DownloadManager.Request accepts only http and
            // https URIs.
            if (url.startsWith("data:")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveChartToMediaStore(url);
                } else {
                    saveChartToExternalStorage(url);
                }

            } else {
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                //generate filename from URL, content disposition, mime type
                String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // requireNonNull throws if the download service is unavailable.
                Objects.requireNonNull(dm).enqueue(request);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The replay passes null for everything but the URL; for data: URLs only the URL is used.
        if (requestCode == permissionRequestCode) {
            // An empty result array means the request was interrupted, and it is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingChartUrl != null) {
                    onDownloadRequested(pendingChartUrl, null, null, null, 0);
                }

            } else {
                Toast.makeText(context, R.string.permission_denied_message,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Writes the chart to MyUsageChart/EstimatedDaysLeft_<time>.png under the external storage
     * root and returns that path, even when writing failed.
     */
    public String saveChartToExternalStorage(String base64EncodedString) {
        File direct =
                new File(Environment.getExternalStorageDirectory() + "/MyUsageChart");

        Long timeStamp = System.currentTimeMillis();
        String epochStringDate = DateFormatter.timeWithSecondsFormat.format(timeStamp);
        // Two saves that produce the same formatted time share a name, and the later write
        // overwrites the earlier file.
        String chartName = "EstimatedDaysLeft_" + epochStringDate + ".png";
        File myBitmapFileName;

        myBitmapFileName = new File(direct, chartName);

        try {
            if (!direct.exists()) {
                direct.mkdirs();
            }
            if (!myBitmapFileName.exists()) {
                myBitmapFileName.createNewFile();
            }

            // Keeps only what follows the first comma, so "data:image/png;base64,abc" becomes
            // "abc".
            String encodedBitmap = base64EncodedString.substring(base64EncodedString.indexOf(",") + 1);
            // '+' is escaped to %2B before URL decoding so base64 plus signs survive, while
            // escapes such as %2F still decode to '/'.
            encodedBitmap = URLDecoder.decode(encodedBitmap.replace("+", "%2B"), "UTF-8");
            byte[] decodedBytes = Base64.decode(
                    encodedBitmap
                    , Base64.DEFAULT);

            chartBitmap = BitmapFactory.decodeByteArray(decodedBytes,
                    0, decodedBytes.length);

//Compress method is used to compress the image form bitmap.
            try (FileOutputStream outputStream = new FileOutputStream(myBitmapFileName)) {
                chartBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown as IOException so the outer catch logs it and the scan and notification
                // are skipped.
                throw new IOException(e);
            }
            //Scan new file into MediaStore
            MediaScannerConnection.scanFile(context, new String[]{myBitmapFileName.toString()}, null,
                    (path, uri) -> logScanResult(path, uri));

            //Send local push notification when new file has been created.
            PushNotificationUtil.showPictureNotification(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", myBitmapFileName), context, chartBitmap, notificationTitle);
        } catch (IOException e) {
            Timber.tag("ExternalStorage")
                    .w(e, "Error writing %s", myBitmapFileName);
        }
        return myBitmapFileName.toString();
    }

    /**
     * Callback from the media scanner; uri is null when the scan fails.
     */
    private static void logScanResult(String path, Uri uri) {
        Timber.e("Scanned " + path + ":");
        Timber.e("-> uri=%s", uri);
    }

    /**
     * Saves the chart through MediaStore into the Downloads/MyUsageChart relative path under the
     * same name pattern as saveChartToExternalStorage, then notifies.
     */
    public void saveChartToMediaStore(String base64EncodedString) {
        OutputStream outputStream;
        String directory = Environment.DIRECTORY_DOWNLOADS;
        Long timeStamp = System.currentTimeMillis();
        String epochStringDate = DateFormatter.timeWithSecondsFormat.format(timeStamp);
        String chartName = "EstimatedDaysLeft_" + epochStringDate + ".png";

        // The tested literal is not empty, so the subfolder is appended every time.
        if (!TextUtils.isEmpty("MyUsageChart")) {
            directory = directory + File.separator + "MyUsageChart";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, chartName);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, directory);
        // Insert an empty record then write data to the URI insert
        Uri mediaInsertUri = context.getContentResolver().insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
        // Opened for writing; try-with-resources closes the descriptor after the inner stream is
        // closed.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(mediaInsertUri, "w")) {
            // Create 2 streams: output stream and FD send to Bitmap
            outputStream = new FileOutputStream(pfd.getFileDescriptor());

            String encodedBitmap = base64EncodedString.substring(base64EncodedString.indexOf(",") + 1);
            encodedBitmap = URLDecoder.decode(encodedBitmap.replace("+", "%2B"), "UTF-8");
            byte[] decodedBitmapData = Base64.decode(
                    encodedBitmap
                    , Base64.DEFAULT);

            chartBitmap = BitmapFactory.decodeByteArray(decodedBitmapData,
                    0, decodedBitmapData.length);

//Compress method is used to compress the image form bitmap.
            try {
                chartBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure removes the half-written row so that no empty item is left behind.
            context.getContentResolver().delete(mediaInsertUri, null, null);
            return;
        }
        // File writing completed, update the state of the file to be released
        values.clear();
        // Clears IS_PENDING so the item becomes visible to others. A failed write has already
        // removed the item and returned.
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        context.getContentResolver().update(mediaInsertUri, values, null, null);

        //Send local push notification when new file has been created.
        PushNotificationUtil.showPictureNotification(mediaInsertUri, context, chartBitmap, notificationTitle);
    }

    /**
     * Logs the screen name on every resume; the host must be a BottomNavigationActivity, since the
     * cast throws ClassCastException otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Log Firebase screen name
        BottomNavigationActivity mainActivity = (BottomNavigationActivity) getActivity();
        if (mainActivity != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
            mFirebaseAnalytics.setCurrentScreen(mainActivity, "Home Fragment",
                    mainActivity.getClass().getSimpleName());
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

    /**
     * Returns false at the first permission not granted and true otherwise, including when context
     * or permissions is null or empty.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * EMU-005 fetches accounts again; EMU-001 to 004 and 006 open the login screen with that code,
     * and any other code is ignored.
     */
    private void handleErrorUrl(String url) {
        if (url.contains("error=EMU-005")) {
            //Request accounts with the activation token
            requestAccounts();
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


}
