/*
 * Hosts a web page for either auto-pay setup or a one-off recharge, chosen by the isAutoPay intent
 * extra, which only switches the header text. onCreate reads the URL extra, passes it through
 * DisplayUtil.buildThemedUrl with the WebView, and loads the result with JavaScript enabled.
 * MyWebViewClient keeps navigation inside the same WebView. The back key walks the WebView's
 * history before closing the activity, and every resume reloads the current page.
 */
package com.galnozo.myusage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galnozo.myusage.utils.DisplayUtil;

public class AutoPayRechargeActivity extends AppCompatActivity {
    private AutoPayRechargeActivity activity;
    private WebView webView;
    private String accountId;
    private String autoPayUrl;
    private TextView headerText;
    private boolean isAutoPay;
    private ProgressDialog loadingDialog;
    /**
     * Checks both null and isShowing, so it can be called from onDestroy whether or not a dialog
     * was ever shown.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autopay_recharge_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.layout_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        DisplayUtil.applyTopPaddingInsets(toolbar);


        //Retrieve intent values
        accountId = getIntent().getStringExtra("accountId");
        autoPayUrl = getIntent().getStringExtra("autoPayUrl");
        isAutoPay = getIntent().getBooleanExtra("isAutoPay",false);

        // Setup WebView
        webView = (WebView) findViewById(R.id.webView);
        headerText = (TextView)findViewById(R.id.headerText);
        DisplayUtil.applyBottomMarginInsets(webView);
        if(isAutoPay){
            headerText.setText( getResources().getString(R.string.label_autoPay_txt));
        }else{
            headerText.setText( getResources().getString(R.string.label_recharge_txt));
        }

        activity = this;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new MyWebViewClient());

        // The themed URL replaces the field, so any later use of autoPayUrl sees the rewritten
        // value.
        autoPayUrl = DisplayUtil.buildThemedUrl(autoPayUrl, webView, this);
        webView.loadUrl(autoPayUrl);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every back press: with three pages in history, two presses return to the first
        // page and the third closes the activity. Other keys get the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {

            // If there's history
            if (webView.canGoBack()) {

                // Go back the cached history
                webView.goBack();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the first one right after onCreate, so the page is
        // refreshed whenever the user returns to this screen.
        webView.reload();
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }
        }
    }
}
