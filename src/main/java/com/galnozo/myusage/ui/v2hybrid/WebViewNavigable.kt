/*
 * Contract for loading a URL, optionally forcing a refresh, or reloading.
 */
package com.galnozo.myusage.ui.v2hybrid

interface WebViewNavigable {
  fun loadUrl(url: String, forceRefresh: Boolean)
  fun reload()
}
