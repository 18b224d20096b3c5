/*
 * Activity that shows one web page, passed in through the extras built by `createIntent`. On
 * create it sets up the toolbar, enables JavaScript and DOM storage, and clears the cache, history
 * and all cookies. It also appends the app version to the user agent. When the config extra is
 * true, it exposes a `WebViewBridge` to page scripts as `Android`. Links the page follows with an
 * http URL open externally and close the activity. The result is `RESULT_CANCELED` on back or
 * `RESULT_OK` through `finishWithOk`, and `passToken` stores a non-empty token in `ConfigStore`.
 */
package com.talberex.common.views

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import config.ConfigStore
import app.di.ViewIds
import app.upload.BaseActivity
import com.talberex.R
import org.koin.android.ext.android.inject

class WebViewActivity : BaseActivity() {

    /**
     * Read from the extras on every access. The `!!` throws when the extras or the key are
     * missing, so launch only through `createIntent`.
     */
    private val url: String
        get() = intent?.extras?.getString(EXTRA_URL)!!
    private val config: ConfigStore by inject()
    /**
     * A missing key reads as false, but missing extras make `!!` throw.
     */
    private val configEnabled: Boolean
        get() = intent?.extras?.getBoolean(EXTRA_CONFIG)!!

    override fun getScreenName(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationIcon(R.drawable.ic_cross_white)
        setTitle(intent?.extras?.getString(EXTRA_TITLE))

        findViewById<WebView>(ViewIds.webview_activity).apply {
            settings.setJavaScriptEnabled(true)
            settings.setDomStorageEnabled(true)
            // Each visit starts with no cache, history or cookies. `flush` persists the cookie
            // removal.
            clearCache(true)
            clearHistory()
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()

            setBackgroundColor(ResourcesCompat.getColor(resources, R.color.background, theme))
            // The result is the default agent followed by the app tag and " Version/" plus this
            // package's `versionName`.
            settings.userAgentString =
                settings.userAgentString + " AcmeApp/Android Version/" + packageManager.getPackageInfo(
                    packageName,
                    0
                ).versionName

            // Enables remote content debugging process-wide, and only for debuggable builds.
            if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                WebView.setWebContentsDebuggingEnabled(true)
            }

            if (configEnabled) {
                // The bridge holds this activity, so page scripts can reach it through
                // `window.Android`.
                addJavascriptInterface(WebViewBridge(this@WebViewActivity), "Android")
            }

            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Hides the spinner and shows the WebView after each finished page load.
                    this@WebViewActivity.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    view?.visibility = View.VISIBLE
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Any URL with a path that starts with "http" (which includes https) is handed
                    // to an external app. This activity then finishes, and returning true stops
                    // the WebView loading it. Other requests return false and load in place.
                    if (request?.url?.path != null && request.url.toString().startsWith("http")) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = request.url
                        startActivity(intent)
                        finish()
                        return true
                    }
                    return false
                }
            }

            loadUrl(this@WebViewActivity.url)
        }
    }

    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    fun finishWithOk() {
        // Posts to the UI thread, so it can be called from a non-UI thread.
        runOnUiThread {
            setResult(RESULT_OK)
            supportFinishAfterTransition()
        }
    }

    fun passToken(token: String) {
        if (token.isNotEmpty()) config.setToken(token)
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_CONFIG = "extra_config"

        /**
         * `config` defaults to false, leaving the script bridge off.
         */
        fun createIntent(context: Context, url: String, title: String, config: Boolean = false) =
            Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_CONFIG, config)
            }
    }
}
