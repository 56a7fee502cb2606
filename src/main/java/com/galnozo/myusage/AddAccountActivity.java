/*
 * Runs the add-account web flow. On creation it asks GetAddAccountClient for an add-account URL
 * and shows a connecting dialog while it waits. The URL arrives through the
 * GetAddAccountEventListener callbacks and loads into a JavaScript-enabled WebView; errors and
 * failures close the dialog and show a toast instead. The inner WebViewClient closes the dialog
 * whenever a page finishes and watches each navigation for an appTransition=done marker, which
 * ends the screen with RESULT_OK. Back presses step through WebView history before the activity
 * finishes.
 */
package com.galnozo.myusage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.galnozo.myusage.base.BaseSubMenuActivity;
import com.galnozo.myusage.utils.DisplayUtil;
import com.galnozo.myusage.ws.GetAddAccountClient;
import com.galnozo.myusage.ws.listener.GetAddAccountEventListener;

public class AddAccountActivity extends BaseSubMenuActivity implements GetAddAccountEventListener {
    private static final Integer WIDTH_LIMIT = 960;
    /**
     * Read from the "token" intent extra in onCreate and sent with the add-account request; it is
     * null when the extra is absent.
     */
    public String token;
    private ProgressDialog progressDialog;
    private WebView webView;
    private AddAccountActivity self;
    private String accountId;

    /**
     * Dismisses only a dialog that exists and is still showing. This lets the error callbacks and
     * onDestroy call it without failing when the dialog was never shown or is already closed.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Turns on remote WebView debugging for the whole process, but only when the stored test-mode
     * flag is set.
     */
    private void enableWebContentsDebugging() {
        if (isTestMode()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void onAddAccountError(String errorMessage) {
        hideProgressDialog();
        Toast.makeText(this, getString(R.string.error_msg_onlineadd_account), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAddAccountFailed(String failureMessage) {
        hideProgressDialog();
        Toast.makeText(this, getString(R.string.error_msg_onlineadd_account), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the connecting dialog before the request runs, so the callbacks and onPageFinished
     * have a dialog to close. The client carries the device id, the intent token and the
     * test-server choice, and asks for the raw response.
     */
    protected void startAddAccountRequest() {
        progressDialog = ProgressDialog.show(this, getString(R.string.connecting), "");
        GetAddAccountClient client = new GetAddAccountClient();
        client.addEventListener(this);
        client.setDeviceId(LoginActivity.getDeviceId(this));
        client.returnRawResponse = true;
        client.useTestServer = this.isTestMode();
        client.setToken(this.token);
        client.execute();
    }

    /**
     * Reads the enableTest flag from the private MyUsage_isTestMode preferences and defaults to
     * false when the flag is unset. The result chooses the test server and WebView debugging.
     */
    public boolean isTestMode() {
        SharedPreferences isTestModeSharedPreference = this.getSharedPreferences("MyUsage_isTestMode", MODE_PRIVATE);
        return isTestModeSharedPreference.getBoolean("enableTest", false);
    }

    @Override
    public void onAddAccountUrlReceived(Object addAccountUrl) {
        // A null URL leaves nothing to load, so the user gets a toast and the WebView stays empty.
        if (addAccountUrl != null) {
            String urlText = addAccountUrl.toString();

            webView.loadUrl(urlText);
        } else {
            Toast.makeText(this, getString(R.string.onlineadd_fail_toLoadPage), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(
        Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_account_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(null);
        DisplayUtil.applyTopPaddingInsets(toolbar);
        // The token must be read before startAddAccountRequest is called two lines below, because
        // that call sends it.
        token = getIntent().getStringExtra("token");
        accountId = getIntent().getStringExtra("accountId");
        startAddAccountRequest();
        self = this;
        webView = (WebView) findViewById(R.id.webView1);

        DisplayUtil.applyBottomMarginInsets(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Wide viewport plus overview mode fit the page to the screen width; pinch zoom stays
        // available while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setPadding(0, 0, 0, 0);

        enableWebContentsDebugging();

        MyWebViewClient webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideProgressDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops WebView history. Only when there is no page to go back to does the
        // second branch record the back press and finish.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Finishes without calling setResult, so the caller receives RESULT_CANCELED rather
            // than the RESULT_OK used for a completed add.
            MyUsageApp.markCameFromBackPress(this);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class MyWebViewClient extends WebViewClient {

        /**
         * Left empty, so a page start changes nothing in the UI.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView and true is returned, so links never
            // leave the screen. The URL is then checked for the appTransition marker.
            webView.loadUrl(url);
            try {
              if(url.contains("appTransition="))
              {
                // Only appTransition=done ends the flow. Any other value, for example
                // appTransition=cancel, falls through and the page keeps loading.
                if(url.contains("appTransition=done"))
                {
                  Intent intent = new Intent();
                  intent.putExtra("fromAddAccount", true);
                  // The outer activity is named explicitly because this code runs inside the inner
                  // client; fromAddAccount=true tells the caller the account flow completed.
                  AddAccountActivity.this.setResult(RESULT_OK, intent);
                  finish();
                }
              }
            } catch (Exception e) {
            }
            return true;
        }
    }
}
