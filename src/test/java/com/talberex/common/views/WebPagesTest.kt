/*
 * Drives the web page activity through the `AppDriver`, inspecting it with Robolectric's shadow
 * WebView, which records the last loaded URL, the client and any registered JavaScript interfaces.
 * The first test reaches an article from a section deep link and checks the URL the page loads. It
 * fetches that page straight from the stub server, then passes a link tap through the WebView's
 * client. The second test opens a page with its bridge and calls the bridge's methods. `linkTap`
 * builds the request object that `shouldOverrideUrlLoading` takes.
 */
package com.talberex.common.views

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.talberex.R
import com.talberex.home.activities.MainActivity
import com.talberex.home.activities.SectionListActivity
import config.ConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AppDriver
import stubserver.AppUnderTest
import java.net.URL

/** J24: the app's web page (WebViewActivity): an article's page, a link inside it, and the page's bridge. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun webView(activity: Activity) = activity.findViewById<WebView>(R.id.webview_activity)

    /** A tap on a link inside the page, as the WebView hands it to its client. */
    private fun linkTap(url: String) = object : WebResourceRequest {
        // Describes a plain user tap: a GET in the main frame, with a gesture, no headers and no
        // redirect.
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun articleOpensItsWebPageWhoseLinksGoToTheBrowser() {
        // Launching on a section deep link puts that section's list in front first.
        val driver = AppDriver().onboarded().launch("talberex://section/s-reading")
        val list = driver.front as SectionListActivity
        val recycler = list.window.decorView.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows only appear after the section loads, so the test waits for at least one child
        // before tapping.
        driver.settle { recycler.childCount > 0 }
        // d-4, the article, comes first
        recycler.getChildAt(0).performClick()
        driver.settle { it.front is WebViewActivity }
        val page = driver.front as WebViewActivity
        assertEquals("Ten days on the coast", page.title)
        // Expected value: the stub server's base URL plus the article page path
        // "pages/article-d-4".
        val url = shadowOf(webView(page)).lastLoadedUrl
        assertEquals(server.baseUrl() + "pages/article-d-4", url)
        // The stand-in serves that page (Robolectric's WebView loads and draws nothing)
        val html = URL(url).readText()
        // The HTML is passed as the assertion message, so a failure shows the page that was
        // served.
        assertTrue(html, html.contains("<h1>Ten days on the coast</h1>") && html.contains("By Ben Okoro"))
        // Pages opened by the app's documents and links have no bridge
        assertNull(shadowOf(webView(page)).getJavascriptInterface("Android"))

        val client = shadowOf(webView(page)).webViewClient
        // Returning true means the client took the link itself; the link then shows up as an
        // external intent in the driver, and the page finishes, leaving the section list in front.
        assertTrue(client.shouldOverrideUrlLoading(webView(page), linkTap("https://example.org/coast")))
        driver.settle { it.external.isNotEmpty() }
        assertEquals("https://example.org/coast", driver.external.last().dataString)
        assertEquals(SectionListActivity::class.java, driver.front.javaClass)
        assertTrue(page.isFinishing)
    }

    @Test
    fun bridgeKeepsTheApiKeyAndClosesThePage() {
        val driver = AppDriver().onboarded().launch()
        // The last argument, true, opens this page with its bridge, unlike the article page.
        driver.open(WebViewActivity.createIntent(context, server.baseUrl() + "pages/terms", "Terms of use", true))
        val page = driver.front as WebViewActivity
        // The bridge is registered under "Android", the name page script uses to call it.
        val bridge = shadowOf(webView(page)).getJavascriptInterface("Android") as WebViewBridge

        // An empty key stores no token; only the non-empty "key-ben" becomes the ConfigStore
        // token.
        bridge.showApiKey("")
        assertNull(ConfigStore(context).getToken())
        bridge.showApiKey("key-ben")
        assertEquals("key-ben", ConfigStore(context).getToken())

        // Closing through the bridge finishes the page with RESULT_OK, bringing Main back to the
        // front.
        bridge.close()
        driver.settle { it.front is MainActivity }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(MainActivity::class.java, driver.front.javaClass)
    }
}
