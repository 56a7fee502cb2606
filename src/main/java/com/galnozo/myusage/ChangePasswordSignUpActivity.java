/*
 * Hosts a WebView for the password-change, forgot-password, reset-password and registration pages.
 * The start URL is picked from boolean intent extras and from a test-mode flag kept in
 * SharedPreferences. MyWebViewClient loads every navigation itself and checks the URL for success,
 * failure and EMU error markers. A match either returns a passwordReset result or shows a dialog
 * whose OK button finishes the activity. Page script fetches device-details JSON, built once
 * Firebase returns a push token, through the interface named Android. An accepted https deep link
 * replaces the start URL and is also loaded from onNewIntent and onResume.
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.utils.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ChangePasswordSignUpActivity extends AppCompatActivity {

	private WebView webView;
	private String targetUrl;

	private Uri deepLinkUri;

	private String pushToken;
	/**
	 * Null until the Firebase token callback runs; sendDeviceDetails returns whatever is here at
	 * call time.
	 */
	private String deviceDetailsJson;
	private ProgressDialog progressDialog;
	/**
	 * Mode flags from the intent extras. onCreate uses the first one set, in declaration order, to
	 * pick the URL. On a success URL, the four password flags take precedence over
	 * registerAccount.
	 */
	public boolean changePassword;
	public boolean registerAccount;
	public boolean changePasswordError;
	public boolean forgotPasswordEmail;
	public boolean resetPassword;
	private String changePasswordTitle;
	private String changePasswordMessage;
	private String registerSuccessTitle;
	private String registerFailedTitle;
	private String registerFailedMessage;
	private String emu007Message;
	private String emu008Message;
	private String emu009Message;
	private String emu010Message;
	private String emu011Message;
	private String emu012Message;
	private String resetPasswordUrl;
	private TextView titleView;
	private LinearLayout errorLayout;

	private Context context;


	/**
	 * Checks whether Google Play services are available on the device
	 */
	private boolean checkPlayServices() {
		// A resolvable problem shows Play's own resolution dialog with request code 9000, and
		// anything else finishes this activity. In both cases no push token is requested.
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result, 9000).show();
			} else {
				Log.i("TAG", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Dismiss the progress dialog
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Check the screen size and compute the webview scale relative to a 960 wide reference
	 */
	private static final Integer referenceWidth = 960;

	/**
	 * Scales relative to a 960-pixel-wide layout and truncates toward zero. A 1080-pixel display
	 * gives 1080 / 960 * 100 = 112.5, returned as 112; a 720-pixel display gives 75.
	 */
	private int computeInitialScale() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		@SuppressWarnings("deprecation") double value = Double.valueOf(display.getWidth());
		double refWidth = referenceWidth.intValue();
		return Double.valueOf((value / refWidth) * 100).intValue();
	}

	/**
	 * Handle the EMU Errors and display the proper message to the user in the popup dialog
	 */
	private void handleErrorCode(String url) {
		// Codes are tested in this order and the first substring match wins. An EMU code outside
		// 007 to 012 shows no dialog, although the page has already been stopped.
		if (url.contains("EMU-007")) {
			showMessageDialog("", emu007Message);
		} else if(url.contains("EMU-008")) {
			showMessageDialog("", emu008Message);
		} else if(url.contains("EMU-009")) {
			showMessageDialog("", emu009Message);
		} else if(url.contains("EMU-010")) {
			showMessageDialog("", emu010Message);
		} else if(url.contains("EMU-011")) {
			showMessageDialog("", emu011Message);
		} else if(url.contains("EMU-012")) {
			showMessageDialog("", emu012Message);
		}
	}

	/**
	 * Store the deep link value from the intent that invoked this activity.
	 */
	private void readDeepLink() {
		deepLinkUri = getIntent().getData();
		// Clearing the data makes the readDeepLink call in onResume read null after onCreate, so
		// the same link is not loaded a second time.
		getIntent().setData(null);
	}

	/**
	 * Only links to the portal host (or the test host in test mode) over https are opened.
	 */
	private boolean isTrustedDeepLink(Uri uri) {
		String host = uri.getHost();
		// A link is accepted only over https (any letter case) and with a host. That host must
		// equal the portal host or, in test mode, the host of Constants.testRegisterUrl. Any other
		// link falls back to the normal start URL.
		if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) {
			return false;
		}
		return host.equalsIgnoreCase("www.portal.example")
				|| (isTestMode() && host.equalsIgnoreCase(Uri.parse(Constants.testRegisterUrl).getHost()));
	}

	/**
	 * Build the JSON string for the device details
	 */
	private void buildDeviceDetails(int sdkVersion, String versionName, int versionCode, String pushToken) {
		this.pushToken = pushToken;

		String buildVersion = versionName + "(" + versionCode + ")";

		Map<String, Object> data = new HashMap<>();
		// Characters such as | ? * < " : > + [ ] ( ) / and ' are removed from the device name
		// before it goes into the JSON.
		data.put("DeviceName", StringUtils.getDeviceName().replaceAll("[|?*<\":>+\\[\\]\\(\\)/']", ""));
		data.put("DeviceId", LoginActivity.getDeviceId(this));
		data.put("OS", "Android");
		data.put("OSVersion", sdkVersion);

		// Example: version name 3.3.9 and code 155 give AppVersion "3.3.9(155)".
		data.put("AppVersion", buildVersion);
		data.put("PushGateway", "GCM");
		data.put("PushToken", this.pushToken);

		Moshi moshi = new Moshi.Builder().build();

		// The adapter is typed as Map<String, Object> so Moshi serialises the mixed String and int
		// values.
		Type type = Types.newParameterizedType(Map.class, String.class, Object.class);
		JsonAdapter<Map> jsonAdapter = moshi.adapter(type);
		String jsonStr = jsonAdapter.toJson(data);
		deviceDetailsJson = jsonStr;
	}

	/**
	 * Fetch the push token and build the device details from it.
	 */
	public void registerPushToken() {
		if (checkPlayServices()) {
			int sdkVersion = Build.VERSION.SDK_INT;
			String versionName = "3.3.9";
			int versionCode = 155;
			// The listener is tied to this activity, so Tasks drops it when the activity stops. A
			// token that arrives after that leaves deviceDetailsJson unset.
			FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this, token -> buildDeviceDetails(sdkVersion, versionName, versionCode, token));
		}

	}

	/**
	 * Treat the change_password and register calls based on the test flag
	 */
	public boolean isTestMode() {
		SharedPreferences testModePrefs = getSharedPreferences("MyUsage_isTestMode", Context.MODE_PRIVATE);
		// Test mode is off unless the enableTest boolean has been stored as true.
		return testModePrefs.getBoolean("enableTest", false);
	}

	private void finishOnDialogOk(DialogInterface dialog, int id) {
		finish();
	}

	/**
	 * Every password flow ends here on success: the caller receives RESULT_OK with passwordReset
	 * set to true.
	 */
	public void returnPasswordReset() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("passwordReset", true);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Runs from the show listener because AlertDialog buttons exist only once the dialog is shown.
	 */
	private void colorDialogButtons(AlertDialog dialog, DialogInterface innerDialog) {
		if(DisplayUtil.isDarkThemeActive(ChangePasswordSignUpActivity.this)){
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.error_700));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.error_700));
		} else {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.magenta));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.magenta));
		}
	}

	public void showMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordSignUpActivity.this);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so the only way out is OK, which finishes the activity.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_ok, (dialog, id) -> finishOnDialogOk(dialog, id));
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(innerDialog -> colorDialogButtons(dialog, innerDialog));
		// Skipped while the activity is finishing, since showing a dialog then can fail with a
		// window error.
		if(!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	private void enableWebDebugging(){
		if(isTestMode()) {
			// This switch is process-wide and applies to every WebView in the app, not only this
			// one.
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	private void showWebError() {
		// Replaces the whole page with the error layout; nothing in this class switches it back.
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	public class WebAppInterface {
		Context context;

		WebAppInterface(Context c) {
			context = c;
		}

		/**
		 * Page script calls Android.sendDeviceDetails(true) to get the JSON. Passing false, or
		 * calling before the token arrives, yields null.
		 */
		@JavascriptInterface
		public String sendDeviceDetails(boolean sent) {
			if (sent) {
				return deviceDetailsJson;
			} else {
				return null;
			}
		}
	}

	/**
	 * Custom WebViewClient to handle the EMU Errors and Success responses
	 *
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// The scale is recomputed from the current display width and applied again after each
			// finished page.
			view.setInitialScale(computeInitialScale());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Failures on images, scripts and other subresources are ignored; only a failing main
			// page swaps in the error layout.
			if (request.isForMainFrame()) {
				showWebError();
			}
			super.onReceivedError(view, request, error);
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			if (request.isForMainFrame()) {
				showWebError();
			}
			super.onReceivedHttpError(view, request, errorResponse);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		/**
		 * Every navigation is loaded in this same WebView and true is returned, so no outside
		 * browser opens. The load started just above is stopped again when the URL carries a
		 * result marker.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			webView.loadUrl(url);
			try {
				// Markers are checked in this order, so a URL containing both success and
				// error=EMU- is treated as a success. On success with no mode flag set, nothing
				// further happens.
				if (url.contains("success") || url.contains("appTransition=done")) {
					webView.stopLoading();
					if (changePassword || changePasswordError || forgotPasswordEmail || resetPassword) {
						returnPasswordReset();
					} else if (registerAccount) {
						showMessageDialog(registerSuccessTitle, changePasswordMessage);
					}

				} else if (url.contains("failed") || url.contains("appTransition=fail")) {
					webView.stopLoading();
					showMessageDialog(registerFailedTitle, registerFailedMessage);
				} else if (url.contains("error=EMU-")) {
					webView.stopLoading();
					// Handle the EMU Errors from the Server
					handleErrorCode(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password_sign_up);
		webView = (WebView) findViewById(R.id.webview_main);
		DisplayUtil.applyBottomMarginInsets(webView);
		// The window draws edge to edge, so the inset helpers add the toolbar and WebView spacing.
		// ADJUST_RESIZE asks for the window to be resized for the keyboard.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(null);
		titleView = findViewById(R.id.toolbarTitle);
		errorLayout = findViewById(R.id.errorLayout);
		DisplayUtil.applyTopPaddingInsets(toolbar);

		context = this;

		// Get the values from the Intent
		final Intent intent = getIntent();
		final String email = intent.getStringExtra("email");
		final String userName = intent.getStringExtra("username");

		changePasswordTitle = getResources().getString(R.string.change_password_title);
		changePasswordMessage = getResources().getString(R.string.cpassword_title);
		registerSuccessTitle = getResources().getString(R.string.register_success_title);
		registerFailedTitle = getResources().getString(R.string.register_failed_title);
		registerFailedMessage = getResources().getString(R.string.registration_error_short);
		// EMU Error Messages
		emu007Message = getResources().getString(R.string.emu_007_message);
		emu008Message = getResources().getString(R.string.emu_008_message);
		emu009Message = getResources().getString(R.string.emu_009_message);
		emu010Message = getResources().getString(R.string.emu_010_message);
		emu011Message = getResources().getString(R.string.emu_011_message);
		emu012Message = getResources().getString(R.string.emu_012_message);

		// Without extras every flag stays false and no start URL is chosen.
		if (intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			changePassword = extras.getBoolean("ChangePassword");
			registerAccount = extras.getBoolean("RegisterAccount");
			changePasswordError = extras.getBoolean("ChangePasswordError");
			forgotPasswordEmail = extras.getBoolean("ForgotPasswordEmail");
			resetPassword = extras.getBoolean("ResetPassword");
			resetPasswordUrl = intent.getStringExtra("resetPasswordURL");
			if (changePassword) {

				if (isTestMode()) {
					// A missing email extra throws NullPointerException here, before any page
					// loads.
					Objects.requireNonNull(email);
					targetUrl = Constants.testResetUrl + StringUtils.urlEncode(email);
				} else {
					Objects.requireNonNull(email);
					targetUrl = "https://www.portal.example/password/forgot/?view=mobile" + "&email=" + StringUtils.urlEncode(email);
				}

				titleView.setText(R.string.activity_change_password);
			} else if (registerAccount) {

				if (isTestMode()) {
					targetUrl = Constants.testRegisterUrl;
				} else {
					targetUrl = "https://www.portal.example/register?view=mobile";
				}

				// matches requires the whole language code to be en or es, and any other language
				// adds no lang parameter. The leading & assumes the start URL already has a query
				// string.
				if(Locale.getDefault().getLanguage().matches("en")){
					targetUrl += "&lang=en-us";
				} else if(Locale.getDefault().getLanguage().matches("es")){
					targetUrl += "&lang=es-us";
				}


				titleView.setText(R.string.activity_registration);
			} else if(changePasswordError) {

				if (isTestMode()) {
					Objects.requireNonNull(email);
					targetUrl = Constants.testResetUrl + StringUtils.urlEncode(email);
				} else {
					Objects.requireNonNull(email);
					targetUrl = "https://www.portal.example/password/forgot/?view=mobile" + "&email=" + StringUtils.urlEncode(email);
				}

				titleView.setText(R.string.activity_change_password);
			} else if(forgotPasswordEmail) {
				if (isTestMode()) {
					Objects.requireNonNull(userName);
					targetUrl = Constants.testResetUrl + StringUtils.urlEncode(userName);
				} else {
					Objects.requireNonNull(userName);
					// The forgot-password flow sends the username extra as the email parameter.
					targetUrl = "https://www.portal.example/password/forgot/?view=mobile" + "&email=" + StringUtils.urlEncode(userName);
				}

				titleView.setText(R.string.activity_forgot_password);
			}
			else if(resetPassword) {
				// The reset flow loads the URL from the resetPasswordURL extra unchanged.
				targetUrl = resetPasswordUrl;
				titleView.setText(R.string.activity_reset_password);
			}
		}

		enableWebDebugging();

		// Read the deep link data from the Intent
		readDeepLink();

		// Configure the WebView
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for page script to reach the Android interface. Wide viewport with
		// overview mode fits the page width before computeInitialScale adjusts it.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setPadding(0, 0, 0, 0);

		// Set our custom Webview Client
		webView.setWebViewClient(new MyWebViewClient());

		// Add our JavaScript interface for sending device details to the server
		webView.addJavascriptInterface(new WebAppInterface(this), "Android");

		// Shown before the first load and closed in onPageFinished.
		progressDialog = ProgressDialog.show(this, getString(R.string.loading_title), "");
		progressDialog.setCancelable(false);

		// An accepted deep link replaces the intent-chosen URL and always sets the registration
		// title.
		if (deepLinkUri != null && isTrustedDeepLink(deepLinkUri)) {
			webView.loadUrl(deepLinkUri.toString());
			titleView.setText(R.string.activity_registration);
		} else {
			webView.loadUrl(targetUrl);
		}
		// Register for push token.
		registerPushToken();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here avoids a leaked-window error when the activity is destroyed with the
		// dialog still up.
		super.onDestroy();
		// To dismiss the dialog
		dismissProgress();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back walks the WebView history first and finishes only when there is none;
					// the key is consumed either way.
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						finish();
					}
					return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Set the deep link meta-data into the global variable
		deepLinkUri = intent.getData();

		// onNewIntent does not replace getIntent(), so the new link is loaded here directly. The
		// following onResume reads the old, already cleared intent and loads nothing.
		if (deepLinkUri != null && isTrustedDeepLink(deepLinkUri)) {
			webView.loadUrl(deepLinkUri.toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		readDeepLink();

		// On an ordinary resume the intent data is already cleared, so this finds null and does
		// not reload the page.
		if (deepLinkUri != null && isTrustedDeepLink(deepLinkUri)) {
			webView.loadUrl(deepLinkUri.toString());
		}
	}
}
