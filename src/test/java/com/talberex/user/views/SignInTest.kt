/*
 * Robolectric tests that run the app through AppDriver from launch and check, after each step,
 * which Activity is in front, what ConfigStore holds as token and user id, and what the rule's
 * server has recorded. Private helpers build the paths the tests share: lastPage and
 * onBoardingChoice reach and tap the onboarding's last page, signInFromMain opens the sign-in
 * screen from the main screen's avatar, consent answers the screen shown before a provider, and
 * submitWebForm plays the sign-in WebView's form over HTTP. The Facebook token and the Apple
 * account live in static state, so a test sets them before launch and stop clears them after each
 * test.
 */
package com.talberex.user.views

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.di.ViewIds
import app.support.UserSession
import com.facebook.AccessToken
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.auth.FirebaseAuth
import com.talberex.R
import com.talberex.home.activities.MainActivity
import com.talberex.home.activities.OnBoardingActivity
import com.talberex.home.activities.SplashScreenActivity
import config.ConfigStore
import notifications2.JavaScriptBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** J2 and J3: the onboarding's choices, sign in and sign up (e-mail, Facebook, Apple, Google), sign out. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * JUnit applies this rule around each test; server, its data() and baseUrl() all come from it.
     */
    @get:Rule
    val appUnderTest = AppUnderTest()
    private val server get() = appUnderTest.server
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Each read builds a new ConfigStore over the application context, so assertions go through
     * whatever the app has stored by then.
     */
    private val session get() = ConfigStore(context)

    @After
    fun stop() {
        // Both are static, so without this reset a token or provider account set by one test would
        // still be there in the next.
        AccessToken.setCurrentAccessToken(null)
        FirebaseAuth.setProviderAccount("apple.com", null, null, null, null)
    }

    /**
     * The onboarding's last page, the one with the sign-in choices, reached with the "next" arrow. The pages show
     * once the video's first frame is drawn; no video plays here (issue 8), so the player reports that frame to its
     * listeners as it would.
     */
    private fun lastPage(onBoarding: Activity): View {
        (onBoarding.findViewById<PlayerView>(ViewIds.exoPlayer).player as SimpleExoPlayer).analyticsCollector.onRenderedFirstFrame(Any(), 0)
        // Idling the main looper runs the callbacks the first-frame report posted, which is what
        // makes the next button appear.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, onBoarding.findViewById<View>(ViewIds.buttonNext).visibility)
        // Each tap is followed by its own idle so the pager has moved before the next tap; two
        // taps take it from the first page to the last, whose text the first test compares with
        // text3Onboarding.
        repeat(2) {
            onBoarding.findViewById<View>(ViewIds.buttonNext).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // ViewPager keeps neighbouring pages as children too, and their order need not follow the
        // pages, so the page is picked as the child whose actions are visible rather than by
        // index.
        val pager = onBoarding.findViewById<ViewPager>(ViewIds.viewPager)
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<View>(R.id.onboardingActions).visibility == View.VISIBLE }
    }

    /** Taps a choice of the onboarding's last page and runs the app until it settles. */
    private fun onBoardingChoice(id: Int): AppDriver {
        // No onboarded() here, so launch lands on the onboarding.
        val driver = AppDriver().launch()
        lastPage(driver.front).findViewById<View>(id).performClick()
        return driver.settle()
    }

    /** Goes back from a finished Activity: the driver hands its result to the Activity that started it. */
    private fun returnResult(driver: AppDriver, caller: Activity, started: Activity, until: (AppDriver) -> Boolean = { false }): AppDriver {
        // Only a finishing Activity has a result to hand back; the default until answers false, so
        // it never ends the settle early.
        assertTrue(started.isFinishing)
        return driver.settle(until)
    }

    /** The page at a URL of the stand-in, fetched (or posted to, with a form) as the WebView would. */
    private fun page(url: String, form: Map<String, String>? = null): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        if (form != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Keys go out as they are and only values are URL-encoded, e.g. {"Email": "a@b",
            // "Password": "x y"} is sent as Email=a%40b&Password=x+y.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { out ->
                out.write(form.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.toByteArray())
            }
        }
        // HttpURLConnection throws on an error status here, so a failing page fails the test
        // instead of returning its text.
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    /**
     * Fills in and sends the form of the page the sign-in WebView shows; the WebView runs no script here, so
     * the answer's call to `Android.showApiKey` is made on the bridge the app registered, as the page would.
     */
    private fun submitWebForm(signIn: Activity, fields: Map<String, String>): String {
        val webView = signIn.findViewById<WebView>(R.id.webview_activity)
        // The WebView must be the one on screen before its form is played.
        assertEquals(View.VISIBLE, webView.visibility)
        val url = shadowOf(webView).lastLoadedUrl
        val form = page(url)
        // The first action attribute is taken; the page is expected to hold one form.
        val action = Regex("action=\"([^\"]+)\"").find(form)!!.groupValues[1]
        // Every named field of the page must be given; keys the page doesn't name are still
        // posted.
        Regex("name=\"([^\"]+)\"").findAll(form).forEach { assertTrue(it.groupValues[1] in fields.keys) }
        // The action is resolved against the page's URL, so a relative action such as "x" posts to
        // a sibling of the loaded page.
        val answer = page(URL(URL(url), action).toString(), fields)
        // With no such call in the answer, e.g. on a refused password, nothing reaches the app and
        // the token stays unset.
        Regex("Android\\.showApiKey\\(\"([^\"]+)\"\\)").find(answer)?.let {
            (shadowOf(webView).getJavascriptInterface("Android") as JavaScriptBridge).showApiKey(it.groupValues[1])
        }
        return answer
    }

    @Test
    fun onBoardingShowsTheConfigurationTextsAndSkipGoesToMain() {
        val driver = AppDriver().launch()
        assertEquals(OnBoardingActivity::class.java, driver.front.javaClass)
        val configuration = server.data().getAsJsonObject("configuration")
        val last = lastPage(driver.front)
        // The last page must show the server's text3Onboarding value.
        assertEquals(configuration.get("text3Onboarding").asString, last.findViewById<TextView>(R.id.onboardingText).text.toString())
        last.findViewById<View>(R.id.onboardingSkip).performClick()
        driver.settle()
        assertEquals(MainActivity::class.java, driver.front.javaClass)
        // Skipping signs no one in.
        assertNull(session.getToken())
    }

    @Test
    fun emailLoginFromOnBoardingSignsInAndGoesToMain() {
        val driver = onBoardingChoice(R.id.onboardingLogin)
        // reached lists the Activities the driver saw; index 1 is taken as the onboarding that
        // started the sign-in screen.
        val onBoarding = driver.reached[1]
        val signIn = driver.front
        assertEquals(SignInActivity::class.java, signIn.javaClass)
        assertEquals(server.baseUrl() + "session/SignIn", shadowOf(signIn.findViewById<WebView>(R.id.webview_activity)).lastLoadedUrl)

        // A wrong password answers with an error page and leaves the app signed out.
        val wrong = submitWebForm(signIn, mapOf("Email" to "dan@example.org", "Password" to "nope"))
        assertTrue(wrong.contains("Wrong e-mail or password"))
        assertNull(session.getToken())

        submitWebForm(signIn, mapOf("Email" to "dan@example.org", "Password" to "dan-pass"))
        // Settling stops as soon as the sign-in screen finishes, before it returns to its caller.
        driver.settle { signIn.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        assertEquals("u-dan", shadowOf(signIn).resultIntent.getStringExtra("user_id"))
        assertEquals("u-dan", session.getUserId())
        // The stored token must be a key the server issued for this user: its apiKeys map token to
        // user id.
        assertEquals("u-dan", server.data().getAsJsonObject("apiKeys").get(session.getToken()).asString)
        assertEquals("Dan Moreau", UserSession.getCurrentUser()?.displayName)

        returnResult(driver, onBoarding, signIn)
        assertEquals(MainActivity::class.java, driver.front.javaClass)
    }

    @Test
    fun emailSignUpFromTheSignInScreenCreatesTheUserAndSignsIn() {
        val driver = signInFromMain()
        val signIn = driver.front
        // the terms line shows its links; the first one opens the terms page
        val terms = signIn.findViewById<TextView>(R.id.notConnectedTerms)
        assertEquals(context.getString(R.string.not_connected_terms), terms.text.toString())
        // The link's offset is found from its own text, so the span under its first character is
        // the one clicked.
        val link = terms.text.indexOf(context.getString(R.string.not_connected_terms_first_link))
        (terms.text as Spanned).getSpans(link, link + 1, ClickableSpan::class.java).single().onClick(terms)
        // The click starts an Activity with the terms URL rather than opening it in the sign-in
        // WebView.
        assertEquals(server.baseUrl() + "pages/terms", shadowOf(context as Application).nextStartedActivity.getStringExtra("extra_url"))
        // Tapping the title switches the WebView from sign in to sign up.
        signIn.findViewById<View>(R.id.notConnectedSignInTitle).performClick()
        assertEquals(server.baseUrl() + "session/SignUp", shadowOf(signIn.findViewById<WebView>(R.id.webview_activity)).lastLoadedUrl)
        val answer = submitWebForm(signIn, mapOf("FirstName" to "Eva", "LastName" to "Stone", "Email" to "eva@example.org", "Password" to "eva-pass"))
        assertTrue(answer.contains("Welcome Eva Stone"))
        driver.settle { signIn.isFinishing }
        // Users without an email are skipped by the null check; exactly one must match the new
        // address.
        val eva = server.data().getAsJsonArray("users").map { it.asJsonObject }.single { it.get("email").let { e -> e != null && e.asString == "eva@example.org" } }
        assertEquals(eva.get("id").asString, shadowOf(signIn).resultIntent.getStringExtra("user_id"))
        assertEquals(eva.get("id").asString, session.getUserId())
        assertEquals("Eva Stone", UserSession.getCurrentUser()?.displayName)
    }

    /** The signed-out user taps the avatar of the main screen, which opens the sign-in screen with its choices. */
    private fun signInFromMain(): AppDriver {
        // onboarded() skips the onboarding, so launch lands on the main screen.
        val driver = AppDriver().onboarded().launch()
        assertEquals(MainActivity::class.java, driver.front.javaClass)
        driver.front.findViewById<View>(ViewIds.imageProfile).performClick()
        driver.settle()
        assertEquals(SignInActivity::class.java, driver.front.javaClass)
        return driver
    }

    /** The consent screen shown before a provider: the newsletter box ticked or not, then Continue. */
    private fun consent(signIn: Activity, newsletter: Boolean) {
        // performClick toggles the box, so it is clicked only when the newsletter is wanted.
        if (newsletter) signIn.findViewById<CheckBox>(R.id.checkTerms).performClick()
        signIn.findViewById<View>(R.id.buttonAccept).performClick()
    }

    @Test
    fun facebookFromOnBoardingExchangesTheTokenWithTheConsentGiven() {
        // The token is set before launch so the Facebook choice finds a logged-in account to
        // exchange.
        AccessToken.setCurrentAccessToken(AccessToken("fb-dan"))
        val driver = onBoardingChoice(R.id.onboardingFacebook)
        val signIn = driver.front
        assertEquals(SignInActivity::class.java, signIn.javaClass)
        consent(signIn, newsletter = true)
        driver.settle { signIn.isFinishing }
        assertEquals("u-dan", shadowOf(signIn).resultIntent.getStringExtra("user_id"))
        val dan = server.user("u-dan")
        // cgu comes from Continue itself, newsletter from the ticked box, and the partner choice
        // was never offered so it stays false.
        assertTrue(dan.get("cgu").asBoolean)
        assertTrue(dan.get("newsletter").asBoolean)
        assertFalse(dan.get("newsletterPartner").asBoolean)
    }

    @Test
    fun appleFromTheSignInScreenExchangesTheTokenAndSignsIn() {
        // The provider account is set before launch, so the Apple sign-in finds it and exchanges
        // its token.
        FirebaseAuth.setProviderAccount("apple.com", "apple-dan", "apple-access", "Dan Moreau", "dan@example.org")
        val driver = signInFromMain()
        val signIn = driver.front
        signIn.findViewById<View>(R.id.notConnectedSignInButton).performClick()
        // Idling shows the consent screen before it is answered.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        consent(signIn, newsletter = false)
        driver.settle { signIn.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        assertEquals("u-dan", shadowOf(signIn).resultIntent.getStringExtra("user_id"))
        assertEquals("u-dan", server.data().getAsJsonObject("apiKeys").get(session.getToken()).asString)
        // The box was left unticked, so the newsletter stays off for this user.
        assertFalse(server.user("u-dan").get("newsletter").asBoolean)
    }

    @Test
    fun googleCannotReachItsServiceAndSaysSo() {
        val driver = signInFromMain()
        val signIn = driver.front
        signIn.findViewById<NotConnectedView>(R.id.notConnectedView).findViewById<View>(R.id.container).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        consent(signIn, newsletter = false)
        val error = "Unable to connect with Google"
        // Settling stops once the error text appears anywhere in the sign-in window.
        driver.settle { error in it.texts(signIn.window.decorView) }
        // The last Activity reached is Google's own sign-in screen, whose failure produces the
        // error.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", driver.reached.last().javaClass.name)
        assertTrue(error in driver.texts(signIn.window.decorView))
        assertNull(session.getToken())
    }

    @Test
    fun refusedProviderTokenShowsAnErrorAndStaysSignedOut() {
        // The server knows no user for this token, so the exchange is refused.
        AccessToken.setCurrentAccessToken(AccessToken("fb-stranger"))
        val driver = signInFromMain()
        val signIn = driver.front
        signIn.findViewById<View>(R.id.notConnectedSignUpButton).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        consent(signIn, newsletter = false)
        val error = context.getString(R.string.error_500_message)
        // The refusal shows the generic 500 message, and the sign-in screen stays open.
        driver.settle { error in it.screenTexts() }
        assertFalse(signIn.isFinishing)
        assertTrue(error in driver.screenTexts())
        assertNull(session.getToken())
    }

    @Test
    fun signOutFromSettingsGoesBackToTheSplashSignedOut() {
        AccessToken.setCurrentAccessToken(AccessToken("fb-ana"))
        // signedInAs registers the user with the server and stores the session before launch, so
        // the main screen starts signed in.
        val driver = AppDriver().onboarded().signedInAs(server, "u-ana").launch()
        val main = driver.front
        assertEquals("u-ana", UserSession.getCurrentUser()?.id)
        // Settings is started directly from the main screen rather than through its menu.
        main.startActivity(android.content.Intent(main, SettingsActivity::class.java))
        driver.settle()
        val settings = driver.front
        assertEquals(SettingsActivity::class.java, settings.javaClass)
        settings.findViewById<View>(ViewIds.textLogout).performClick()
        driver.settle()
        // The Activity reached right after settings must be the splash screen, which then leads to
        // the main screen.
        assertEquals(SplashScreenActivity::class.java, driver.reached[driver.reached.indexOf(settings) + 1].javaClass)
        assertEquals(MainActivity::class.java, driver.front.javaClass)
        assertNull(session.getToken())
        assertNull(session.getUserId())
        // Signing out also clears the Facebook token, not only the stored session.
        assertNull(AccessToken.getCurrentAccessToken())
        driver.front.findViewById<View>(ViewIds.imageProfile).performClick()
        // The tap is checked by the Activity it starts, without settling, which shows the avatar
        // again leads to sign in.
        assertEquals(SignInActivity::class.java.name, shadowOf(context as android.app.Application).nextStartedActivity.component!!.className)
    }
}
