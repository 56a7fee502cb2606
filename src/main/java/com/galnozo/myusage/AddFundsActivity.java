/*
 * Runs the add-funds payment screen in a WebView and connects it to native location and Google
 * Pay. onCreate loads the add-funds URL in the WebView when its host matches the in-app payment
 * pattern, otherwise hands it to an external app, and separately loads any cash-checkout URL. Page
 * script calls the Android bridge to ask for the user's location or to start a Google Pay request.
 * Results come back through location callbacks or onActivityResult and are pushed into the page
 * with evaluateJavascript. A navigation that carries a base64 msg parameter ends the screen with
 * the decoded response, and awaitingLocationSettings marks a trip to system settings so onResume
 * retries the location lookup.
 */
package com.galnozo.myusage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableKt;

import com.galnozo.myusage.utils.AnalyticsUtil;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.PaymentsUtil;
import com.galnozo.myusage.utils.StringUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class AddFundsActivity extends AppCompatActivity {

    /**
     * Links the Google Pay resolution started in requestGooglePayment to the matching branch in
     * onActivityResult.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
    /**
     * Holds the parsed request JSON set by fetchPaymentData.
     */
    Optional paymentData;
    /**
     * Gates WebView debugging in enableWebContentsDebugging; as a field it starts as false.
     */
    public boolean debugMode;
    /**
     * Google Pay result JSON. It is placed unquoted into the sendPaymentData call, so the page
     * receives it as an object literal.
     */
    String paymentToken;
    private WebView webView;
    private ProgressDialog progressDialog;
    private String accountId;
    private FirebaseAnalytics analytics;
    private String latitude;
    private String longitude;
    private FusedLocationProviderClient fusedLocationClient;
    private PaymentsClient paymentsClient;
    /**
     * True while the user has been sent to a settings screen; onResume checks it and calls
     * requestLocation again.
     */
    private boolean awaitingLocationSettings;
    private TextView statusText;
    private String cashCheckoutUrl;
    private String addFundUrl;
    /**
     * Set by fetchPaymentData before requestGooglePayment parses it.
     */
    private String paymentRequestJson;
    /**
     * Receives the single fresh fix requested by requestLocationUpdates when no cached location
     * was available, and forwards it to the page the same way the last-location path does.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        private void sendLocationToWebView(String locationDataParam) {
            webView.evaluateJavascript("javascript:sendLocationData(" + locationDataParam + ");", null);
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location lastKnownLocation = locationResult.getLastLocation();
            //adding location to the webview window object
            latitude = String.valueOf(lastKnownLocation.getLatitude());
            longitude = String.valueOf(lastKnownLocation.getLongitude());
            String locationData = StringUtils.toLocationJson(latitude, longitude);
            // evaluateJavascript has to run on the WebView's thread; posting to the view ensures
            // that whatever thread delivered the result.
            webView.post(() -> sendLocationToWebView(locationData));
        }
    };

    private boolean hasCoarseLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both coarse and fine permissions must be granted. requestLocation asks for permissions only
     * when this check and the coarse-only check both fail, so coarse alone is enough to go on.
     */
    private boolean hasLocationPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Flow: request permissions if none are held; otherwise use the cached last location when
     * location services are on, or open the location settings screen when they are off.
     */
    private void requestLocation() {
        awaitingLocationSettings = false;
        if (!hasLocationPermissions() && !hasCoarseLocationPermission()) {
            requestLocationPermissions();
        } else {
            if (isLocationEnabled()) {
                fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    private void sendLocationToWebView(String locationDataParam) {
                        webView.evaluateJavascript("javascript:sendLocationData(" + locationDataParam + ");", null);
                    }

                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed task and a device with no cached fix are both treated as no
                        // location, and fall back to a one-shot fresh update request.
                        Location lastKnownLocation = task.isSuccessful() ? task.getResult() : null;
                        if (lastKnownLocation == null) {
                            requestLocationUpdates();
                        } else {
                            //adding location to the webview window object
                            latitude = String.valueOf(lastKnownLocation.getLatitude());
                            longitude = String.valueOf(lastKnownLocation.getLongitude());
                            String locationData = StringUtils.toLocationJson(latitude, longitude);
                            webView.post(() -> sendLocationToWebView(locationData));
                        }
                    }
                });
            } else {
                if (awaitingLocationSettings) {
                    return;
                }

                Toast.makeText(this, getResources().getString(R.string.permission_required_toast),
                        Toast.LENGTH_LONG).show();

                // awaitingLocationSettings is set just before opening settings, so onResume
                // retries the lookup once the user returns.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                awaitingLocationSettings = true;

                startActivity(intent);
            }
        }
    }

    private void showPaymentError() {
        Toast.makeText(this, getString(R.string.error_msg_add_funds), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the serialized PaymentData, then posts the JavaScript call so it runs on the
     * WebView's thread.
     */
    private void onPaymentDataReceived(PaymentData paymentData) {

        paymentToken = paymentData.toJson();

        webView.post(() -> sendPaymentDataToWebView());
    }

    /**
     * Handles fullscreen HTML video. It lays the player view over the whole decor view, and when
     * the video is hidden it restores the saved system UI flags and orientation.
     */
    private final class MyChrome extends WebChromeClient {

        private View customView;

        private int originalSystemUiVisibility;

        private int originalOrientation;

        private WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A poster bitmap is returned only while a custom view is active; at other times the
            // method returns null.
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(customView);
            customView = null;
            getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
            setRequestedOrientation(originalOrientation);
            // Tells WebView the custom view is gone, then clears the callback so a stale one is
            // not used again.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // If a view is already shown, a second show request closes the current one and ignores
            // the new view.
            if (customView != null) {
                onHideCustomView();
                return;
            }
            customView = view;
            // Saved before going fullscreen so onHideCustomView can restore them exactly.
            originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            originalOrientation = getRequestedOrientation();
            customViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(customView,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * Checks whether the GPS or network location provider is enabled.
     *
     * @return True if the location setting is enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * calling java script method sendPaymentData
     * sending the payment data response to the webview
     */
    private void sendPaymentDataToWebView() {
        // Because paymentToken is raw JSON, the evaluated script becomes sendPaymentData({...})
        // with the object passed directly.
        webView.evaluateJavascript("javascript:sendPaymentData(" + paymentToken + ");", null);
    }

    /**
     * open the app settings to give permissions for location
     *
     * @param view View
     */
    private void openAppSettings(View view) {
        // Set before leaving the app, so onResume runs requestLocation again when the user comes
        // back from the app details page.
        awaitingLocationSettings = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A package: URI with this app's own package name opens its own details page.
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent, null);
    }

    /**
     * Requests the location updates from the fused location client
     */
    private void requestLocationUpdates() {
        // Asks for high accuracy with a 5 ms interval, no minimum spacing and a single update, so
        // the callback fires once and the request then ends.
        LocationRequest locationRequest = LocationRequest.create();

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationRequest.setInterval(5);
        locationRequest.setFastestInterval(0);
        locationRequest.setNumUpdates(1);

        // Replaces the client stored in the field; onDestroy removes updates from whichever client
        // is current at that time.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,
                Looper.myLooper());
    }

    /**
     * Requests all necessary location permissions for the device.
     * This includes coarse and fine location permissions.
     */
    private void requestLocationPermissions() {
        // Request code 1 is the value onRequestPermissionsResult checks before acting.
        ActivityCompat.requestPermissions(this,
                new String[] {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION },
                1);
    }

    private void enableWebContentsDebugging() {
        if (debugMode) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    //open the views for paying in the custom tab
    public void openGooglePayInCustomTab(Activity activity, Uri uri) {
        // The back icon is turned into a bitmap at its intrinsic size for the tab's close button;
        // requireNonNull throws if the drawable cannot be loaded.
        Drawable backPressImage = ContextCompat.getDrawable(this, R.drawable.ic_google_pay_back);

        CustomTabsIntent intent = new CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(ContextCompat.getColor(this, R.color.tab_toolbar_color))
                        .build())
                .setShowTitle(true)
                .setCloseButtonIcon(DrawableKt.toBitmap(Objects.requireNonNull(backPressImage),
                        backPressImage.getIntrinsicWidth(),
                        backPressImage.getIntrinsicHeight(),
                        null))
                .setShareState(2)
                .build();

        // Limits the tab to the browser package set here instead of letting the system choose a
        // browser.
        intent.intent.setPackage("com.android.chrome");

        intent.launchUrl(activity, uri);
    }

    public void requestGooglePayment() {
        // Parses the JSON stored by fetchPaymentData. resolveTask shows the Google Pay sheet and
        // sends the outcome to onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE.
        PaymentDataRequest request = PaymentDataRequest.fromJson(paymentRequestJson);
        Task<PaymentData> task = paymentsClient.loadPaymentData(request);
        AutoResolveHelper.resolveTask(task, this, LOAD_PAYMENT_DATA_REQUEST_CODE);
    }

    public void showPermissionSnackbar() {
        // Clears the pending-settings flag; only tapping the snackbar's Settings action sets it
        // again, through openAppSettings.
        awaitingLocationSettings = false;
        Snackbar.make(findViewById(R.id.layout_loc),
                        R.string.permission_snackbar,
                        Snackbar.LENGTH_LONG)
                .setAction("Settings", this::openAppSettings)
                .setBackgroundTint(getResources().getColor(R.color.white_color))
                .setTextColor(getResources().getColor(R.color.toolbar_text))
                .setActionTextColor(getResources().getColor(R.color.snackbar_background))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google Pay request code is handled. A cancel is ignored, an error shows a
        // toast, and a success needs non-null data, otherwise requireNonNull throws.
        switch (requestCode) {

            // value passed in AutoResolveHelper
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {

                    case Activity.RESULT_OK:

                        onPaymentDataReceived(
                                PaymentData.getFromIntent(Objects.requireNonNull(data)));
                        break;

                    case Activity.RESULT_CANCELED:
                        break;

                    case AutoResolveHelper.RESULT_ERROR:
                        showPaymentError();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inflating the layout fails when the device's WebView component is broken
        try {
            setContentView(R.layout.add_fund_activity);
        } catch (Exception e) {
            MyUsageApp.logException("Failed to inflate WebView, likely due to corrupt WebView component.", e);
            Toast.makeText(this, this.getResources().getString(R.string.add_funds_addfails), Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        statusText = findViewById(R.id.payment_status_text);
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(null);
        analytics = FirebaseAnalytics.getInstance(this);
        DisplayUtil.applyTopPaddingInsets(toolbar);
        accountId = getIntent().getStringExtra("accountId");
        addFundUrl = getIntent().getStringExtra("AddFundUrl");
        cashCheckoutUrl = getIntent().getStringExtra("CashCheckoutUrl");

        webView = findViewById(R.id.webView1);

        DisplayUtil.applyBottomMarginInsets(webView);

        enableWebContentsDebugging();

        paymentsClient = PaymentsUtil.getPaymentsClient(this);

        awaitingLocationSettings = false;

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyChrome());

        WebAppInterface webAppInterface = new WebAppInterface(this);

        // Page script reaches WebAppInterface as window.Android, for example by calling
        // Android.getUserLocation().
        webView.addJavascriptInterface(webAppInterface, "Android");

        fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(this);

        // Shown before either URL loads. It is closed by onPageFinished, by the no-browser
        // fallback, or by onDestroy.
        progressDialog = ProgressDialog.show(this, getString(R.string.connecting), "");

        //Payment hosts (by the url's host name) open in the web window within the app,
        //any other payment url opens in the web browser
        if (null != addFundUrl && !addFundUrl.isEmpty()) {
            // String.valueOf turns a missing host into the text "null", which fails the match and
            // takes the external path. The pattern accepts the payment host names, with optional
            // subdomains, followed by exactly one more dot-separated label.
            if (String.valueOf(Uri.parse(addFundUrl).getHost()).matches("(.+\\.)?(myusagepayments|paydev\\.essdlc)\\.[^.]+")) {
                addFundUrl = DisplayUtil.buildThemedUrl(addFundUrl, webView, this);
                webView.loadUrl(addFundUrl);
            } else {
                try {
                    // A host that does not match opens in an external app and this screen closes;
                    // if no app can handle it, the dialog is replaced by a no-browser notice.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(addFundUrl)));
                    finish();
                } catch (ActivityNotFoundException e) {
                    hideProgressDialog();
                    DisplayUtil.showNoBrowserDialog(this, this);
                }
            }
        }

        // Checked separately from the add-funds URL, so when both are present the cash-checkout
        // load is issued second.
        if (null != cashCheckoutUrl && !cashCheckoutUrl.isEmpty()) {
            statusText.setText(R.string.cash_checkout_in_progress);
            webView.loadUrl(cashCheckoutUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any pending one-shot location request so the callback does not fire after the
        // screen is gone.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }

        hideProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through page history. On the first page it logs a cancel for a payment
        // that came from a deep link or a push, clears that source flag so the cancel is logged
        // once, and finishes.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (webView.canGoBack())) {
            webView.goBack();
            return true;
        } else if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            //Logging the cancelled payment analytics on Back Button press
            if (AnalyticsUtil.isDeepLinkSource(this)) {
                AnalyticsUtil.logDeepLinkPayment(analytics, "cancel");
                AnalyticsUtil.clearDeepLinkSource(this);
            } else if (AnalyticsUtil.isPushSource(this)) {
                AnalyticsUtil.logPushRedirectionPayment(analytics, "cancel");
                AnalyticsUtil.clearPushSource(this);
            }

            finish();

            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ignores results that do not come from requestLocationPermissions. Only the first entry,
        // coarse location, decides: granting it retries requestLocation, while a denial or an
        // empty result array shows the settings snackbar.
        if (requestCode != 1) {
            return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        } else {
            showPermissionSnackbar();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Restores the WebView history saved in onSaveInstanceState, so a recreated activity keeps
        // its pages.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Retries the lookup after the user returns from a settings screen opened by
        // requestLocation or openAppSettings.
        if (awaitingLocationSettings) {
            requestLocation();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward list into the activity state bundle.
        webView.saveState(outState);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Checks in order for a msg query parameter, a pay.google URL and a maps URL; any
            // other URL returns false and loads in the WebView normally.
            Uri uri = Uri.parse(url);

            String encodedMsg = uri.getQueryParameter("msg");

            //Payment response from the web payment
            if (null != encodedMsg) {
                // msg is base64 text, decoded as UTF-8 and returned as the paymentResponse extra
                // with RESULT_OK. finish does not return from this method, so the checks below
                // still run on the same URL, and decode throws IllegalArgumentException on
                // malformed input.
                byte[] decodeMsg = Base64.decode(encodedMsg, Base64.DEFAULT);

                String response = new String(decodeMsg, StandardCharsets.UTF_8);

                Intent intent = new Intent();
                intent.putExtra("paymentResponse", response);

                setResult(RESULT_OK, intent);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                finish();
            }

            // contains matches pay.google anywhere in the URL, query included; such pages are
            // stopped here and reopened in a custom tab.
            if (url.contains("pay.google")) {
                webView.stopLoading();
                openGooglePayInCustomTab(AddFundsActivity.this, uri);
                return true;
            }

            // Any URL containing maps is offered to the maps app, and loads in the WebView when
            // that app is not installed. Clearing awaitingLocationSettings stops onResume from
            // starting a location lookup when the user comes back.
            if (url.contains("maps")) {
                webView.stopLoading();

                uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                intent.setPackage("com.google.android.apps.maps");

                if (intent.resolveActivity(getPackageManager()) != null) {
                    awaitingLocationSettings = false;
                    startActivity(intent);
                } else {
                    webView.loadUrl(url);
                }
                return true;
            }

            return false;
        }
    }

    /**
     * Methods annotated with JavascriptInterface are called on a WebView background thread, not
     * the UI thread, which is why location and payment results are posted back to the view.
     */
    public class WebAppInterface {
        Context context;

        WebAppInterface(Context context) {
            this.context = context;
        }

        /**
         * javascript to handle the "getUserLocation()" web call from the payURL hosted web
         * performs request location
         */
        @JavascriptInterface
        public void getUserLocation() {
            // The location found is returned to the page later through sendLocationData, not as a
            // return value.
            requestLocation();
        }

        /**
         * javascript to handle the "fetchPaymentData(requestJson)" web call from the payURL hosted web
         * stores the request json and starts the Google Pay request
         */
        @JavascriptInterface
        @RequiresApi
        public void fetchPaymentData(String requestJson) {

            // The raw JSON is stored before parsing, so it is kept even when JSONObject rejects
            // it; any exception is logged and nothing is sent back to the page.
            try {
                paymentRequestJson = requestJson;

                paymentData = Optional.of(new JSONObject(requestJson));

                requestGooglePayment();

            } catch (Exception e) {
                MyUsageApp.logException("Fetch gpay payment data from webview failed", e);
            }
        }
    }
}
