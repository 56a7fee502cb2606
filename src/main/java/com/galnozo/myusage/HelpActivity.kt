/*
 * Shows a help page in a WebView that keeps every link inside itself and can play embedded video
 * full screen. initWebView and initChromeClient run before loadHelpPage, so the first load already
 * has both clients. While a page loads, the WebView is hidden and the progress bar shows the
 * percent. The chrome client lays a video's custom view over the whole window after saving the
 * system UI flags and orientation, and onHideCustomView puts them back. The back key walks the
 * WebView history before leaving.
 */
package com.galnozo.myusage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.CustomViewCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.galnozo.myusage.utils.DisplayUtil

open class HelpActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    /**
     * Non-null only while a video is shown full screen; it also decides whether
     * getDefaultVideoPoster returns a bitmap.
     */
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    /**
     * Window state taken when full screen starts and restored when it ends.
     */
    private var originalOrientation = 0
    private var originalSystemUiVisibility = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.title = null
        DisplayUtil.applyTopPaddingInsets(myToolbar!!)
        initWebView()
        initChromeClient()
        loadHelpPage()
    }

    private fun initWebView() {
        webView = findViewById(R.id.webview)
        progressBar = findViewById(R.id.simpleProgressBar)
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.setSupportZoom(true)
        DisplayUtil.applyBottomMarginInsets(webView)
        webView.webViewClient = object : WebViewClient() {

            // Returns true after loading the link into the same WebView, so no link leaves the
            // help screen.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url.toString())
                return true
            }

            // This callback and onProgressChanged at 100 both show the page and hide the bar.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun loadHelpPage() {
        webView.loadUrl("https://utility-help.example/api/s/note/BQUMfLULX16vFhian7h6Jg/Test-Public")
    }
    private fun initChromeClient() {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(
                view: WebView,
                newProgress: Int
            ) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                // Example: progress 60 keeps the page invisible with the bar at 60, and only
                // progress 100 makes the page visible.
                if (newProgress < 100) {
                    view.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                } else {
                    view.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
            }

            // Returns no poster unless a custom view is showing, in which case a drawable resource
            // is decoded.
            override fun getDefaultVideoPoster(): Bitmap? {
                return if (customView == null) {
                    null
                } else BitmapFactory.decodeResource(
                    applicationContext.resources,
                    R.drawable.ic_arrow_expand_vector
                )
            }

            // Undoes onShowCustomView: removes the overlay, restores the saved UI flags and
            // orientation, then tells the WebView the view is gone and clears the callback so it
            // is not called a second time.
            override fun onHideCustomView() {
                (window.decorView as FrameLayout).removeView(customView)
                customView = null

                window.decorView.systemUiVisibility = originalSystemUiVisibility
                requestedOrientation = originalOrientation

                if (customViewCallback != null) {
                    customViewCallback!!.onCustomViewHidden()
                }

                customViewCallback = null
            }

            override fun onShowCustomView(
                paramView: View,
                paramCustomViewCallback: CustomViewCallback
            ) {
                // A show request that comes while a view is already up closes the current view and
                // does not show the new one.
                if (customView != null) {
                    onHideCustomView()
                    return
                }

                customView = paramView
                // Saved before the overlay is added, so onHideCustomView can return to these exact
                // values.
                originalSystemUiVisibility = window.decorView.systemUiVisibility
                originalOrientation = requestedOrientation
                customViewCallback = paramCustomViewCallback

                (window.decorView as FrameLayout).addView(
                    customView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )

                // The immersive flags hide the status and navigation bars and let the video draw
                // under them; a swipe brings the bars back.
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
            }
        }
    }

    /**
     * Steps back through the page history first; on the first page it leaves through the default
     * back handling, then calls MyUsageApp.clearActivityState.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
            MyUsageApp.clearActivityState(this)
        }
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView.restoreState(savedInstanceState)
    }

    /**
     * The WebView history is stored in the activity's saved bundle and is put back in
     * onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
    }
}
