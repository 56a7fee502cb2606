/*
 * Shows a usage-history web page inside a WebView and handles what that page asks the app to do.
 * newInstance stores the arguments, onCreate reads them, and onCreateView configures the WebView,
 * loads the page built from the stack URL, token and history path, and starts observing account
 * results. The two WebViewClient subclasses route each link through handleEmuError or
 * loadUrlWithSuffix and switch between the page and an offline view. An EMU-005 error refetches
 * accounts; the observer saves them, picks a new token by spinner position and reloads. Page
 * downloads go to DownloadManager, and data-URL charts are decoded into a PNG on disk or in
 * MediaStore.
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
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class  HistoryFragment extends Fragment {

    private ProgressLogo progressLogo;
    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout offlineView;
    private AccountV3ViewModel accountViewModel;
    private Context context;

    /**
     * Stack token in the page URL; starts from the arguments and is replaced in onAccountsLoaded
     * after a refetch.
     */
    private String muStackToken;
    private String activationToken;
    private String currentUtility;
    private String stackUrl;

    private boolean isTestMode;
    private String navigationUrl;
    /**
     * Index into the account list sorted primary-first, used to pick the token after a refetch;
     * getInt gives 0 when the key is missing.
     */
    private Integer spinnerPosition;
    private String activeLogin;
    private String historyPath;
    private String currentPageUrl;


    private int storageRequestCode = 1;

    /**
     * URL of the download that was waiting on the storage permission; onRequestPermissionsResult
     * retries it after a grant.
     */
    private String pendingChartUrl;

    private final String[] PERMISSIONS_STORAGE= {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private DBWorkerAsync dbWorker;
    /**
     * Last decoded chart bitmap, set by the save methods and then passed to the picture
     * notification.
     */
    private Bitmap fileBitmap;

    private String fileTitle;

    private NavigationStateViewModel navigationViewModel;

    /**
     * Packs the page settings into the fragment arguments. The keys must match the ones onCreate
     * reads, so a bundle that survives recreation rebuilds the same fields.
     */
    public static HistoryFragment newInstance(
            String utility,
            String stackUrl,
            boolean isTestMode,
            String activeLogin,
            String muStackToken,
            String navigationPath,
            String activationToken,
            Integer position,
            String navigationUrl) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("currentUtility", utility);
        args.putString("currentStackUrl", stackUrl);
        args.putBoolean("isTest_Mode", isTestMode);
        args.putString("activeLogin", activeLogin);
        args.putString("currentMUStackToken", muStackToken);
        args.putString("currentHistoryPath", navigationPath);

        args.putString("activationToken", activationToken);
        args.putInt("spinnerPosition", position);
        args.putString("navigationUrl", navigationUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null or false, and loadHistoryPage would build a URL
        // from nulls.
        if (getArguments() != null) {
            currentUtility = getArguments().getString("currentUtility");
            stackUrl = getArguments().getString("currentStackUrl");
            isTestMode = getArguments().getBoolean("isTest_Mode");
            activeLogin = getArguments().getString("activeLogin");
            muStackToken = getArguments().getString("currentMUStackToken");
            historyPath = getArguments().getString("currentHistoryPath");

            activationToken = getArguments().getString("activationToken");
            spinnerPosition = getArguments().getInt("spinnerPosition");
            navigationUrl  = getArguments().getString("navigationUrl");
        }

        // Scoped to the activity, so the account request and its LiveData are shared with other
        // fragments of the same activity.
        accountViewModel = new ViewModelProvider(requireActivity()).get(AccountV3ViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity-scoped as well; the select and reset calls on it are how this fragment drives
        // the bottom navigation.
        navigationViewModel = new ViewModelProvider(requireActivity()).get(NavigationStateViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found before the helper calls below, because initProgressLogoSize and
        // loadHistoryPage write to them.
        View v = inflater.inflate(R.layout.new_ui_fragment_history, container, false);

        webView = v.findViewById(R.id.webView_history);
        progressLogo = v.findViewById(R.id.progressView_history);
        swipeRefreshLayout = v.findViewById(R.id.refresh_history);
        offlineView = v.findViewById(R.id.offline_view_history);

        fileTitle = context.getString(R.string.usage_chart_saved_title);

        initProgressLogoSize();

        enableWebDebugging();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webView.setWebViewClient(new MyWebViewClient());
        } else {
            webView.setWebViewClient(new WebViewClient_21());
        }

        progressLogo.startAnimation();

        // Registered before the first load so the page's script can call
        // window.Android.handleNavigation from its first run.
        webView.addJavascriptInterface(new WebAppInterface(getContext()), "Android");

        // First load uses the token from the arguments; a later EMU-005 refetch reloads with a new
        // token.
        loadHistoryPage(muStackToken);

        observeAccounts();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        // onAccountsLoaded writes through dbWorker.
        this.dbWorker = new DBWorkerAsync(context);

        // The WebView reports each download it can't show here; handleDownload picks the storage
        // path.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            handleDownload(url, userAgent, contentDisposition, mimetype, contentLength);
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the navigation state when this fragment is destroyed, the same reset the clients
        // run after a page finishes.
        requireActivity().runOnUiThread(this::notifyNavigationState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the storage request started by handleDownload uses this code. A denial or an empty
        // result, as when the request is cancelled, shows the message and keeps pendingChartUrl.
        if (requestCode == storageRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingChartUrl != null) {
                    // Retried with only the URL; for a non-data URL guessFileName then takes the
                    // file name from the URL alone.
                    handleDownload(pendingChartUrl, null, null, null, 0);
                }
            } else {
                Toast.makeText(context,R.string.storage_permission_message,Toast.LENGTH_LONG).show();
            }
        }
    }


    /*****************************************************************
     * Interface exposed to the JavaScript of the WebView
     ****************************************************************/
    public class WebAppInterface {

        /**
         * Kept, but the methods below reach the fragment through the outer instance.
         */
        Context context;

        WebAppInterface(Context c) {
            this.context = c;
        }

        private void navigateToPayment(String url){
            navigationViewModel.select(NavigationStateViewModel.NavigationTab.TAB_PAYMENT, url);
        }

        /**
         * Switches the bottom navigation to the payment tab
         * when the page asks for it.
         * @param currentUrl          The url to check for the payment page.
         * @param usageUrl            The url passed on to the payment tab.
         */
        @JavascriptInterface
        public void handleNavigation(String currentUrl, String usageUrl) {
            // Methods marked @JavascriptInterface run on a WebView background thread, so the
            // WebView is read and the tab changed on the UI thread. The switch happens only while
            // the shown page is still on the stack host.
            if (currentUrl.contains("payment")) {
                requireActivity().runOnUiThread(() -> {
                    if (isStackPage(webView.getUrl())) {
                        navigateToPayment(usageUrl);
                    }
                });
            }
        }
    }

    /**
     * A page counts as a stack page when its scheme and host match those of stackUrl, ignoring
     * case. Path and port are not compared. A null URL or a stack URL that was never set gives
     * false.
     */
    private boolean isStackPage(String url) {
        if (url == null || stackUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri stack = Uri.parse(stackUrl);
        return stack.getHost() != null && stack.getHost().equalsIgnoreCase(page.getHost())
                && stack.getScheme() != null && stack.getScheme().equalsIgnoreCase(page.getScheme());
    }

    /*****************************************************************
     * App compatibility with older API
     ****************************************************************/
    private class WebViewClient_21 extends WebViewClient {

        private void notifyNavigation(){
            if(navigationViewModel != null){
                navigationViewModel.reset();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // In this older callback any non-zero code shows the offline view; there is no later
            // commit step to defer it to.
            if(errorCode == 0){
                showWebView();
            }else{
                showOfflineView();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * This client has no commit callback, so the refresh spinner and progress logo are cleared
         * here. The isAdded check avoids requireActivity throwing once the fragment is detached.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            swipeRefreshLayout.setRefreshing(false);
            hideProgressLogo();
            if(isAdded()){
                requireActivity().runOnUiThread(this::notifyNavigation);
            }
            super.onPageFinished(view, url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Same routing as MyWebViewClient. Returning true always keeps the WebView from
                // loading the link itself; each branch starts its own load or none. An exception
                // is only printed, and that navigation is dropped.
                if (url.contains("error=EMU-")) {
                    handleEmuError(url);
                } else if (navigationUrl != null && navigationUrl.contains("usage")) {
                    loadUrlWithSuffix(url);
                } else {
                    webView.loadUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /*****************************************************************
     * Main WebView Client for app
     ****************************************************************/
    private class MyWebViewClient extends WebViewClient {

        /**
         * Error code for the current main-frame load. onPageStarted sets it to 0, onReceivedError
         * sets it, and onPageCommitVisible reads it.
         */
        int errorCode;

        private void notifyNavigation(){
            if(navigationViewModel != null){
                navigationViewModel.reset();
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // The first visible frame ends the loading state, so the spinner and logo go here and
            // not in onPageFinished.
            swipeRefreshLayout.setRefreshing(false);
            hideProgressLogo();
            // A failed main-frame load leaves errorCode non-zero until the next onPageStarted, so
            // this commit shows the offline view.
            if(errorCode == 0){
                showWebView();
            }else{
                showOfflineView();
            }
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            errorCode = 0;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(isAdded()){
                requireActivity().runOnUiThread(this::notifyNavigation);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This callback also fires for failed subresources; only a failure of the main page
            // makes the next commit show the offline view.
            if (request.isForMainFrame()) {
                errorCode = error.getErrorCode();
                if(errorCode == 0){
                    showWebView();
                }else{
                    showOfflineView();
                }
            }
            super.onReceivedError(view, request, error);
        }

        /**
         * Routing for every link: an EMU error goes to handleEmuError, a usage navigation URL to
         * loadUrlWithSuffix, and anything else loads unchanged. Returning true means the WebView
         * never follows a link by itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.contains("error=EMU-")) {
                    handleEmuError(url);
                } else if (navigationUrl != null && navigationUrl.contains("usage")) {
                    loadUrlWithSuffix(url);
                } else {
                    webView.loadUrl(url);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * EMU-005 refetches accounts, and the observer then reloads with a new token. EMU-001 to 004
     * and 006 open the login screen with that code. Any other EMU code does nothing, and no page
     * is loaded for that link.
     */
    private void handleEmuError(String url){
        if (url.contains("error=EMU-" + "005")) {
            fetchAccounts();
        } else if (url.contains("error=EMU-" + "001")) {
            DisplayUtil.startLoginWithError("EMU-001",context);
        } else if (url.contains("error=EMU-" + "002")) {
            DisplayUtil.startLoginWithError("EMU-002",context);
        } else if (url.contains("error=EMU-" + "003")) {
            DisplayUtil.startLoginWithError("EMU-003",context);
        } else if (url.contains("error=EMU-" + "004")) {
            DisplayUtil.startLoginWithError("EMU-004",context);
        } else if (url.contains("error=EMU-" + "006")) {
            DisplayUtil.startLoginWithError("EMU-006",context);
        }
    }

    /*****************************************************************
     * Request AccountV3
     ****************************************************************/
    private void fetchAccounts() {
        // The activation token and device id identify the request; requireNonNull throws before
        // the request if stackUrl was never passed in.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", activationToken);
        params.put("device", LoginActivity.getDeviceId(context));
        accountViewModel.makeGetAccountV3Request(params, isTestMode, Objects.requireNonNull(stackUrl));
    }

    private void observeAccounts() {
        // Bound to the view lifecycle, so results stop arriving after onDestroyView. A Success
        // holds the accounts as a JSON array string, which Gson turns into a list. Every error
        // type shows a toast and opens login.
        accountViewModel.getAccountV3Data().observe(getViewLifecycleOwner(), result -> {
            if (result instanceof NetworkResult.Success) {
                String jsonArray = (String) ((NetworkResult) result).getData();
                List<AccountV3> accountV3List = new Gson().fromJson(jsonArray,
                        new TypeToken<List<AccountV3>>() {
                        }.getType());
                onAccountsLoaded(accountV3List);
            } else if (result instanceof NetworkResult.GetAccountInvalidToken) {
                showInvalidTokenError();
            } else if (result instanceof NetworkResult.GetAccountNoAccountError) {
                showNoAccountError();
            } else if (result instanceof NetworkResult.ConnectionError ||
                    result instanceof NetworkResult.Error) {
                showConnectionError();
            }
        });
    }

    /**
     * Meters are saved first because saveMeters also sets the login on each account, which the
     * account update then stores.
     */
    public void onAccountsLoaded(List<AccountV3> accumulatedAccounts) {
        saveMeters(accumulatedAccounts);
        // Save accumulated accounts
        dbWorker.updateAccountV3Data(activeLogin, accumulatedAccounts);
        // An out-of-range spinner position is logged to Crashlytics and the old muStackToken is
        // kept, so the page reloads with the previous token.
        try {
            muStackToken = StringUtils.sortPrimaryFirst(accumulatedAccounts).get(spinnerPosition).getMUStackToken();
        } catch (IndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().log(Objects.requireNonNull(e.getMessage()));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        loadHistoryPage(muStackToken);
    }

    /**
     * The three error handlers differ only in the message. Each hides the logo, shows a toast and
     * opens login without finishing this screen.
     */
    public void showConnectionError(){
        hideProgressLogo();
        Toast.makeText(context, context.getString(R.string.connection_error_msg), Toast.LENGTH_SHORT).show();
        navigateToLogin();
    }

    public void showInvalidTokenError(){
        hideProgressLogo();
        Toast.makeText(context, context.getString(R.string.invalid_token_message), Toast.LENGTH_SHORT).show();
        navigateToLogin();
    }

    public void showNoAccountError(){
        hideProgressLogo();
        Toast.makeText(context, context.getString(R.string.no_account_error_msg), Toast.LENGTH_SHORT).show();
        navigateToLogin();
    }

    private void navigateToLogin(){
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
    }

    private void enableWebDebugging() {
        // Remote debugging of WebView contents is turned on only in test mode; the setting is
        // static and covers every WebView in the process.
        if (isTestMode) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a BottomNavigationActivity, or this cast throws ClassCastException.
        BottomNavigationActivity activity = (BottomNavigationActivity) getActivity();
        if (activity != null) {
            // Set Analytics screen name
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            mFirebaseAnalytics.setCurrentScreen(activity, "History Fragment", activity.getClass().getSimpleName());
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

    /*****************************************************************
     * Request this fragment to hide Logo ProgressBar
     ****************************************************************/
    private void hideProgressLogo() {
        if (progressLogo != null) {
            progressLogo.setVisibility(View.GONE);
        }
    }

    /******************************************************************
     * Builds the history page url for the given token and loads it.
     * @param stackToken            The stack token for the page.
     ******************************************************************/
    private void loadHistoryPage(String stackToken){
        // Four URLs of the form stackUrl/s/token/historyPath?displayMode=...&lang=...; the theme
        // picks skin-dark or skin-default and the language picks es-us or en-us. Example: stackUrl
        // S, token T, path P, light theme, English gives
        // S/s/T/P?displayMode=skin-default&lang=en-us.
        if (DisplayUtil.isDarkThemeActive(context)) {
            // Dark background set before the load so the empty WebView doesn't flash the default
            // background.
            webView.setBackgroundColor(context.getResources().getColor(R.color.webview_dark_background));
            if (DisplayUtil.isSpanish()) {
                currentPageUrl = stackUrl + "/s/" + stackToken + "/" + historyPath + "?displayMode=skin-dark" + "&lang=es-us";
            } else {
                currentPageUrl = stackUrl + "/s/" + stackToken + "/" + historyPath + "?displayMode=skin-dark" + "&lang=en-us";
            }
        } else {
            if (DisplayUtil.isSpanish()) {
                currentPageUrl = stackUrl + "/s/" + stackToken + "/" + historyPath + "?displayMode=skin-default" + "&lang=es-us";
            } else {
                currentPageUrl = stackUrl + "/s/" + stackToken + "/" + historyPath + "?displayMode=skin-default" + "&lang=en-us";
            }
        }
        // currentPageUrl keeps the last URL built here.
        loadUrl(currentPageUrl);
    }


    /************************************************************************************
     * Request this fragment to notify the main Activity update the bottom navigation.
     ***********************************************************************************/
    private void notifyNavigationState(){
        // Reset via the activity-scoped view model; onViewCreated must have run first, or
        // navigationViewModel is still null.
        navigationViewModel.reset();
    }

    /******************************************
     * Request this fragment to load a new Url.
     * @param url        The url for the page.
     *****************************************/
    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /********************************************************************************
     * Loads the part of the url before "#/" followed by the navigation url.
     *******************************************************************************/
    private void loadUrlWithSuffix(String url) {
        // The current load is stopped first, so only the rebuilt URL goes on loading.
        webView.stopLoading();
        // Keeps everything before the first "#/" and appends navigationUrl. Example: "A#/B" with
        // navigationUrl N gives "AN". A URL without "#/" stays whole, and N is appended to all of
        // it.
        String newUrl = url.split("#/")[0] + navigationUrl;
        webView.loadUrl(newUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the WebView's back/forward history saved in the bundle, on top of the load
        // already started in onCreateView.
        webView.restoreState(savedInstanceState);
    }

    /**************************************************************************************
     * Method to hide WebView and show error message to user when there is an error loading.
     *************************************************************************************/
    private void showOfflineView(){
        webView.setVisibility(View.GONE);
        offlineView.setVisibility(View.VISIBLE);
    }

    /*******************************************************************************************
     Method to show WebView and hide error message to user when page finishes loading with no error.
     ********************************************************************************************/
    private void showWebView(){
        webView.setVisibility(View.VISIBLE);
        offlineView.setVisibility(View.GONE);
    }

    /*******************************************************************************************
     Method will set Progress Logo size for screens 1080 or 1440 pixels wide
     ********************************************************************************************/

    private void initProgressLogoSize() {
        // Sizes the logo only on screens exactly 1080 or 1440 pixels wide: 85dp on 1080 and 65dp
        // on 1440. At a density of 3.0, 85dp is 255px. Any other width keeps the size from the
        // layout.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int logoLarge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
        int logoSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());

        if (width == 1080) {
            progressLogo.getLayoutParams().height = logoLarge;
            progressLogo.getLayoutParams().width = logoLarge;
        } else if (width == 1440) {
            progressLogo.getLayoutParams().height = logoSmall;
            progressLogo.getLayoutParams().width = logoSmall;
        }
    }

    /**
     * Gives false as soon as any listed permission is not granted, and true only when all are.
     */
    private static boolean hasStoragePermissions(
            Context context,
            String ... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // A null context or null permission list counts as granted.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void handleDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // WRITE_EXTERNAL_STORAGE is requested only below API 29; from API 29 the image goes
        // through MediaStore, which needs no such permission. After a grant,
        // onRequestPermissionsResult runs the download again.
        if (!hasStoragePermissions(context.getApplicationContext(), PERMISSIONS_STORAGE) && Build.VERSION.SDK_INT< Build.VERSION_CODES.Q){
            // Requested through this fragment so its onRequestPermissionsResult receives the answer.
            pendingChartUrl = url;
            requestPermissions(
                    PERMISSIONS_STORAGE,
                    storageRequestCode
            );
        } else {
            // A data: URL carries the chart image inline, so it is decoded here and not passed to
            // DownloadManager.
            if (url.startsWith("data:")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveChartImageToMediaStore(url);
                } else {
                    saveChartImageToFile(url);
                }
            } else {
                // Other URLs go to DownloadManager, which saves into the public Downloads folder
                // and shows a notification when done. The name comes from the URL, the
                // Content-Disposition header and the MIME type.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Objects.requireNonNull(dm).enqueue(request);
            }
        }
    }

    public String saveChartImageToFile(String fullDataUrl) {

        // The folder MyUsageChart at the external storage root; the file name holds the current
        // time formatted by DateFormatter.timeWithSecondsFormat.
        File file = new File(Environment.getExternalStorageDirectory() + "/MyUsageChart");
        Long tsLong = System.currentTimeMillis();
        String fileName = "DailyUsage_" + DateFormatter.timeWithSecondsFormat.format(tsLong) + ".png";
        File filePath = new File(file, fileName);
        OutputStream fos = null;
        try {
                if(!file.exists()) {
                    file.mkdirs();
                }
                if(!filePath.exists()) {
                    filePath.createNewFile();
                }

            // The Base64 data follows the first comma of the data URL. With no comma, indexOf
            // gives -1 and the whole string is used. Uri.decode undoes percent-escapes before
            // Base64 decoding.
            String base64Content = fullDataUrl.substring(fullDataUrl.indexOf(",") + 1);
            String content = Uri.decode(base64Content);

            byte[] decodedString = Base64.decode(content, Base64.DEFAULT);
            // decodeByteArray gives null for bytes it can't decode; compress then throws, and the
            // inner catch turns that into an IOException.
            fileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            try{
                fos = new FileOutputStream(filePath);
                fileBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }catch (Exception ex){
                ex.printStackTrace();
                throw new IOException(ex);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

                // The media scan makes the new file visible to gallery apps; the callback only
                // logs the path and URI.
                MediaScannerConnection.scanFile(context, new String[] {filePath.toString()}, null,
                        (path, uri) -> logScannedFile(path, uri));

                // The notification needs a content URI, not a file path. The authority is the
                // package name plus ".fileprovider", and getUriForFile throws unless a
                // FileProvider with that authority covers this folder.
                Uri fileForNotificationUri =
                        FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +
                                ".fileprovider", filePath);
                PushNotificationUtil.showPictureNotification(fileForNotificationUri, context, fileBitmap, fileTitle);

        } catch (IOException e) {
            // Write errors are only logged, and the notification is skipped. The path is returned
            // whether or not the write succeeded.
            Timber.tag("ExternalStorage").w(e, "Error writing %s", filePath);
        }
        return filePath.toString();
    }

    private static void logScannedFile(String path, Uri uri) {
        Timber.e("Scanned " + path + ":");
        Timber.e("-> uri=%s", uri);
    }

    public void saveChartImageToMediaStore(String fullDataUrl) {
        String externalPath = Environment.DIRECTORY_DOWNLOADS;
        Long tsLong = System.currentTimeMillis();

        String fileName = "DailyUsage_" + DateFormatter.timeWithSecondsFormat.format(tsLong) + ".png";

        // The literal is never empty, so the folder is always Downloads/MyUsageChart.
        String folderPath = (!TextUtils.isEmpty("MyUsageChart") ? externalPath+ File.separator+ "MyUsageChart" : externalPath);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderPath);

        // The entry is created first, and its URI is then opened for writing. On any failure below
        // the entry is deleted, so no empty file is left behind.
        Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        OutputStream fos;
        String base64Content;
        String content;
        byte[] decodedString;
        ParcelFileDescriptor fd = null;
        try {
            fd = context.getContentResolver().openFileDescriptor(uri, "w");
            fos = new FileOutputStream(fd.getFileDescriptor());

            // Same decode as saveChartImageToFile: text after the first comma, percent-decoded,
            // then Base64-decoded into a bitmap.
            base64Content = fullDataUrl.substring(fullDataUrl.indexOf(",") + 1);
            content = Uri.decode(base64Content);

            decodedString = Base64.decode(content, Base64.DEFAULT);
            fileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            try{

                fileBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }catch (Exception ex){
                ex.printStackTrace();
                // Rethrown so the outer catch deletes the MediaStore entry and returns before the
                // notification.
                throw ex;
            }

        }catch (Exception ex){
            ex.printStackTrace();
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            return;
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // After a successful write, only IS_PENDING = 0 is written back to the entry, then the
        // notification shows the saved image by its MediaStore URI.
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        context.getContentResolver().update(uri, values, null, null);

        PushNotificationUtil.showPictureNotification(uri, context, fileBitmap, fileTitle);
    }

    /**
     * Each account gets the active login, and each of its meters is given that login too; then the
     * meters are inserted one account at a time. An empty list writes nothing.
     */
    private void saveMeters(List<AccountV3> accountV3List) {
        for (int i = 0; i < accountV3List.size(); i++) {
            AccountV3 account = accountV3List.get(i);
            List<MeterV3> meters = account.getMeterV3s();
            account.setAccountLogin(activeLogin);

            for (int j = 0; j < meters.size(); j++) {
                meters.get(j).setAccountLogin(account.getAccountLogin());
            }
            dbWorker.insertMeterV3Data(meters);
        }
    }
}
