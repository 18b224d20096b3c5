/*
 * Runs the sign-in screen, where the user picks Apple, Google, Facebook or an email web page over
 * a muted, looping background video. Each social path first shows a consent fragment in frameGdpr
 * and copies the answers to viewModel. It then gets a provider token, trades it through viewModel
 * for an app token, and completeLogin finishes the activity with the user id. Screen state is set
 * by toggling three views: progressBar, notConnectedView and webviewActivity. onResume reads the
 * extras written by createIntent, wires every listener, starts the video and may begin a provider
 * flow at once.
 */
package com.talberex.user.views

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowInsets
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.api.ConfigurationRepository
import app.di2.AppPreferences
import app.profile.viewmodel.SignInViewModel
import app.support.AnalyticsTracker
import app.support.ViewUtils
import app.upload.BaseActivity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.OAuthCredential
import com.google.firebase.auth.OAuthProvider
import com.talberex.R
import com.talberex.common.views.WebViewActivity
import notifications2.AuthOptionsFragment
import notifications2.JavaScriptBridge
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Extras are read in onResume, not onCreate, so the screen is set up again on every return to the
 * foreground.
 */
class SignInActivity : BaseActivity() {
  /**
   * Holds the consent answers between the consent step and the token exchange, and performs every
   * exchange, save and profile fetch.
   */
  private val viewModel: SignInViewModel by inject()
  private lateinit var player: SimpleExoPlayer
  /**
   * One manager for the activity's whole life; Facebook results reach it through onActivityResult
   * and go to the callback registered in onResume.
   */
  private val callbackManager = CallbackManager.Factory.create()
  private val configurationRepository: ConfigurationRepository by inject()

  /**
   * Built on first use by the Google flow. It asks for the email and an ID token for
   * AppPreferences.webClientId, and that token is what authenticateWithGoogle sends on.
   */
  private val googleSignInClient by lazy {
    GoogleSignIn.getClient(
      this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestIdToken(AppPreferences.webClientId)
        .build()
    )
  }

  /**
   * Unlike the Facebook and Google flows, this hides the options and shows the progress bar before
   * the consent fragment appears.
   */
  private fun showAppleSignIn() {
    progressBar.visibility = View.VISIBLE
    notConnectedView.visibility = View.GONE
    webviewActivity.visibility = View.GONE
    val authOptionsFragment = AuthOptionsFragment()

    authOptionsFragment.setOnAuthOptionListener(object : AuthOptionsFragment.Listener {
      override fun onConsentResult(
        didConsent: Boolean,
        termsConsent: Boolean,
        marketingConsent: Boolean
      ) {
        // Close the consent screen before going on
        supportFragmentManager.popBackStack()
        // A refusal goes back to the option list, because this flow already hid it.
        if (didConsent) {
          viewModel.termsAccepted = termsConsent
          viewModel.marketingOptIn = marketingConsent
          AnalyticsTracker.logEvent("Clicked", "Login_Signin_Apple")
          // Firebase runs the Apple flow through a generic OAuth provider, asking for email and
          // name.
          val provider = OAuthProvider.newBuilder("apple.com")
          val scopes = listOf("email", "name")
          provider.scopes = scopes

          val firebaseAuth = FirebaseAuth.getInstance()
          // Firebase keeps a pending result when a provider sign-in was already under way. Reusing
          // it avoids starting a second flow.
          val pending = firebaseAuth.pendingAuthResult
          if (pending != null) {
            pending.addOnSuccessListener { authResult ->
              val user = authResult.user
              val credential = authResult.credential
              // Both tokens must be present. The access token is passed as the code argument. Name
              // and email may stay null, for example when Apple shares neither.
              if (credential is OAuthCredential && credential.idToken != null && credential.accessToken != null) authenticateWithApple(
                credential.idToken!!,
                credential.accessToken!!,
                user?.displayName,
                user?.email
              ) else showError("Unable to sign in with Apple")
            }.addOnFailureListener { showError("Unable to sign in with Apple") }
          } else {
            // Opens the provider's sign-in page from this activity; the result comes back through
            // the task listeners, not onActivityResult.
            FirebaseAuth.getInstance().startActivityForSignInWithProvider(
              this@SignInActivity,
              provider.build()
            )
              .addOnSuccessListener { authResult ->
              val user = authResult.user
              val credential = authResult.credential
                if (credential is OAuthCredential && credential.idToken != null && credential.accessToken != null) {
                  authenticateWithApple(credential.idToken!!, credential.accessToken!!, user?.displayName, user?.email)
                } else {
                  showError("Unable to sign in with Apple")
                }
            }
              .addOnFailureListener { showError("Unable to sign in with Apple") }
          }
        } else {
          showSignInOptions()
        }
      }
    })
    // Adding to the back stack lets the listener's popBackStack, or the Back key, remove the
    // consent screen.
    supportFragmentManager.beginTransaction().run {
      addToBackStack(null)
      replace(R.id.frameGdpr, authOptionsFragment)
      commit()
    }
  }

  /** The sign-in screen draws under the status and navigation bars, over its background video. */
  private fun configureWindow() {
    setupFullscreen(false)
  }

  /** Back to the list of sign-in choices, leaving the web page or the consent step. */
  private fun showSignInOptions() {
    progressBar.visibility = View.GONE
    notConnectedView.visibility = View.VISIBLE
    webviewActivity.visibility = View.GONE
  }

  /**
   * Builds the legal notice as one SpannableString in which both link phrases are styled,
   * clickable and white. Each phrase is found by its string resource, so the full text must
   * contain both.
   */
  private fun setupTermsText() {
    val spannable = SpannableString(getString(R.string.not_connected_terms))
    ViewUtils.applyLinkStyle(spannable, getString(R.string.not_connected_terms_first_link))
    ViewUtils.applyLinkStyle(spannable, getString(R.string.not_connected_terms_second_link))

    ViewUtils.setSpanClick(spannable, object : ClickableSpan() {
      override fun onClick(widget: View) {
        AnalyticsTracker.logEvent("Clicked", "Login_Open_Terms")
        // Opens the configured terms URL, or AppPreferences.getDefaultUrl() when it is null,
        // titled with the link text.
        startActivity(
          WebViewActivity.createIntent(
            applicationContext,
            configurationRepository.getConfiguration().termsURL ?: AppPreferences.getDefaultUrl(),
            getString(R.string.not_connected_terms_first_link)
          )
        )
      }
    }, getString(R.string.not_connected_terms_first_link))

    ViewUtils.setSpanClick(spannable, object : ClickableSpan() {
      override fun onClick(widget: View) {
        AnalyticsTracker.logEvent("Clicked", "Login_Open_Privacy")
        // Same pattern for privacy: null privacyURL falls back to the default URL.
        startActivity(
          WebViewActivity.createIntent(
            applicationContext,
            configurationRepository.getConfiguration().privacyURL ?: AppPreferences.getDefaultUrl(),
            getString(R.string.not_connected_terms_second_link)
          )
        )
      }
    }, getString(R.string.not_connected_terms_second_link))

    ViewUtils.setSpanColor(spannable, Color.WHITE, getString(R.string.not_connected_terms_first_link))
    ViewUtils.setSpanColor(spannable, Color.WHITE, getString(R.string.not_connected_terms_second_link))
    notConnectedView.findViewById<TextView>(R.id.notConnectedTerms).apply {
      text = spannable
      // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
      movementMethod = LinkMovementMethod.getInstance()
    }
  }

  /**
   * Shows the web page over the screen with the progress bar on top. The mode "register" loads
   * subscribeURL; any other value loads loginURL.
   */
  private fun showWebView(mode: String) {
    this.progressBar.visibility = View.VISIBLE
    this.notConnectedView.visibility = View.GONE
    this.webviewActivity.visibility = View.VISIBLE

    // Both register and login modes are logged under the same email event.
    AnalyticsTracker.logEvent("Clicked", "Login_Signin_Email")

    // The pages need JavaScript and DOM storage, and the bridge added below works only with
    // JavaScript on.
    this.webviewActivity.settings.setJavaScriptEnabled(true)
    this.webviewActivity.settings.domStorageEnabled = true;
    // Cache, history and all cookies are cleared on every call, so each visit starts with no
    // earlier web session. flush writes the cookie removal to storage.
    this.webviewActivity.clearCache(true)
    this.webviewActivity.clearHistory()
    CookieManager.getInstance().removeAllCookies(null);
    CookieManager.getInstance().flush();

    this.webviewActivity.setBackgroundColor(
      ResourcesCompat.getColor(
        resources,
        R.color.background, theme
      )
    )

    // Suffix that marks requests as coming from the app. With versionName "2.1" it is "
    // ExampleApp/Android Version/2.1".
    val appUserAgent = " ExampleApp/Android Version/" + this.packageManager.getPackageInfo(
        this.packageName,
        0
      ).versionName
    // The check stops the suffix from being appended again each time showWebView runs on the same
    // WebView.
    if (!this.webviewActivity.settings.userAgentString.endsWith(appUserAgent)) {
      this.webviewActivity.settings.userAgentString =
          this.webviewActivity.settings.userAgentString + appUserAgent
    }
    // Remote debugging only for debuggable builds
    if (0 != this.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
      WebView.setWebContentsDebuggingEnabled(true)
    }
    // Pages can call JavaScriptBridge methods as window.Android.
    this.webviewActivity.addJavascriptInterface(JavaScriptBridge(this), "Android");

    // Setting a WebViewClient keeps navigation inside this WebView. The override only hides the
    // progress bar once a page finishes loading.
    this.webviewActivity.webViewClient = object : WebViewClient() {

      override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        this@SignInActivity.progressBar.visibility = View.GONE
      }
    }
    // The container is given the WebView's background colour so no other colour shows around the
    // page while it loads.
    this.container.setBackgroundColor(
      ResourcesCompat.getColor(
        this.resources,
        R.color.background, theme
      )
    )

    if (mode == "register") {
      this.webviewActivity.loadUrl(configurationRepository.getConfiguration().subscribeURL!!)
    } else {
      this.webviewActivity.loadUrl(configurationRepository.getConfiguration().loginURL!!)
    }
  }

  /**
   * Leaves the option list visible under the consent fragment. On consent it starts Facebook login
   * with email and public_profile. The result arrives through callbackManager and the callback
   * registered in onResume. A refusal only closes the fragment.
   */
  private fun showFacebookSignIn() {
    this.progressBar.visibility = View.GONE
    this.notConnectedView.visibility = View.VISIBLE
    this.webviewActivity.visibility = View.GONE

    val authOptionsFragment = AuthOptionsFragment()

    authOptionsFragment.setOnAuthOptionListener(object : AuthOptionsFragment.Listener {
      override fun onConsentResult(
        didConsent: Boolean,
        termsConsent: Boolean,
        marketingConsent: Boolean
      ) {
        supportFragmentManager.popBackStack()
        if (didConsent) {
          viewModel.termsAccepted = termsConsent
          viewModel.marketingOptIn = marketingConsent
          AnalyticsTracker.logEvent("Clicked", "Login_Signin_Facebook")
          LoginManager.getInstance().logInWithReadPermissions(
            this@SignInActivity,
            listOf("email", "public_profile")
          )
        }
      }
    })
    supportFragmentManager.beginTransaction().run {
      addToBackStack(null)
      replace(R.id.frameGdpr, authOptionsFragment)
      commit()
    }
  }

  /**
   * Returns to the option list and shows the generic server error. Used when a token exchange
   * yields no app token.
   */
  private fun showServerError() {
    progressBar.visibility = View.GONE
    notConnectedView.visibility = View.VISIBLE
    webviewActivity.visibility = View.GONE
    Snackbar.make(notConnectedView, getString(R.string.error_500_message), Snackbar.LENGTH_LONG)
      .also { ViewUtils.styleSnackbar(it).show() }
  }

  /**
   * If a Google account is already signed in on the device with an ID token, that token is used
   * and Google's UI is skipped. Otherwise the sign-in intent is started with request code 342,
   * which onActivityResult matches.
   */
  private fun showGoogleSignIn() {
    this.progressBar.visibility = View.GONE
    this.notConnectedView.visibility = View.VISIBLE
    this.webviewActivity.visibility = View.GONE
    val authOptionsFragment = AuthOptionsFragment()

    authOptionsFragment.setOnAuthOptionListener(object : AuthOptionsFragment.Listener {
      override fun onConsentResult(
        didConsent: Boolean,
        termsConsent: Boolean,
        marketingConsent: Boolean
      ) {
        supportFragmentManager.popBackStack()
        if (didConsent) {
          viewModel.termsAccepted = termsConsent
          viewModel.marketingOptIn = marketingConsent
          AnalyticsTracker.logEvent("Clicked", "Login_Signin_Google")
          val account = GoogleSignIn.getLastSignedInAccount(this@SignInActivity)
          val token = account?.idToken
          if (token != null) {
            authenticateWithGoogle(token)
          } else {
            try {
              startActivityForResult(googleSignInClient.signInIntent, 342)
            } catch (e: ActivityNotFoundException) {
              // Thrown when no activity on the device can handle Google's sign-in intent.
              showError("Unable to open google sign in")
            }
          }
        }
      }
    })
    supportFragmentManager.beginTransaction().run {
      addToBackStack(null)
      replace(R.id.frameGdpr, authOptionsFragment)
      commit()
    }
  }

  /**
   * Same reset as showServerError, with a caller-supplied message.
   */
  private fun showError(message: String) {
    progressBar.visibility = View.GONE
    notConnectedView.visibility = View.VISIBLE
    webviewActivity.visibility = View.GONE
    Snackbar.make(notConnectedView, message, Snackbar.LENGTH_LONG)
      .also { ViewUtils.styleSnackbar(it).show() }
  }

  /**
   * The view model takes email before name, the reverse of this method's order. A null app token
   * in the callback means the exchange failed.
   */
  private fun authenticateWithApple(token: String, code: String, name: String?, email: String?) {
    viewModel.loginWithApple(token, code, email, name) { token ->
      if (token != null) {
        completeLogin(token)
      } else {
        showServerError()
      }
    }
  }

  /**
   * Same exchange for Google: a non-null app token completes login, null shows the server error.
   */
  private fun authenticateWithGoogle(token: String) {
    viewModel.loginWithGoogle(token) { token ->
      if (token != null) {
        completeLogin(token)
      } else {
        showServerError()
      }
    }
  }

  /**
   * Runs on every onResume, building a muted HLS player with no controls that loops the configured
   * background video.
   */
  private fun setupVideoPlayer() {
    // A player from an earlier resume is replaced, not left running
    if (this::player.isInitialized) {
      this.player.release()
    }
    // The meter observes transfers through both data source factories below.
    val bandwidthMeter = DefaultBandwidthMeter.Builder(this.applicationContext).build()
    val adaptiveTrackSelection = AdaptiveTrackSelection.Factory()
    val trackSelector = DefaultTrackSelector(this.applicationContext, adaptiveTrackSelection)
    this.player = SimpleExoPlayer.Builder(this.applicationContext).setTrackSelector(trackSelector).build()
    // HTTP source with 8000 ms connect and read timeouts. Redirects between http and https are
    // followed, and the user agent is built from the app name.
    val dataSourceFactory =
      DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this.applicationContext, this.resources.getString(R.string.app_name))).setTransferListener(bandwidthMeter).setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true)
    val defaultDataSourceFactory =
      DefaultDataSourceFactory(this.applicationContext, bandwidthMeter, dataSourceFactory)
    val defaultVideoURL = ""
    var videoURL = defaultVideoURL

    // A failed configuration read leaves the default URL, and so does a null backgroundLoginVideo.
    try {
      videoURL = configurationRepository.getConfiguration().backgroundLoginVideo ?: defaultVideoURL
    } catch (exception: Exception) {
    }

    // Chunkless preparation lets the player prepare from the playlist alone when it describes the
    // tracks, before any media segment is fetched.
    val hlsMediaSource =
      HlsMediaSource
        .Factory(defaultDataSourceFactory).setAllowChunklessPreparation(true)
        .createMediaSource(MediaItem.fromUri(Uri.parse(videoURL)))
    this.player.prepare(hlsMediaSource)
    this.exoPlayer.player = this.player
    // Volume 0 keeps the video silent. REPEAT_MODE_ALL loops it, and playWhenReady starts it as
    // soon as it is prepared.
    this.player.volume = 0f
    this.exoPlayer.controllerAutoShow = false
    this.exoPlayer.useController = false
    this.exoPlayer.hideController()
    this.player.repeatMode = Player.REPEAT_MODE_ALL
    this.player.playWhenReady = true
  }

  /**
   * Saves the app token, then fetches the profile. On success it stores the profile, logs the
   * events, returns user_id with RESULT_OK and closes the screen. On failure it shows a toast,
   * calls logout and leaves the screen open.
   */
  fun completeLogin(token: String) {
    viewModel.saveToken(token)
    viewModel.getUserProfile {
      if (it.isSuccessful) {
        viewModel.saveUserProfile(it.get())
        Adjust.trackEvent(AdjustEvent("YOUR_EVENT_TOKEN"))
        AnalyticsTracker.logEvent("Clicked", "Login_Signin_Success")
        val data = Intent()
        data.putExtra("user_id", it.get().id)
        setResult(Activity.RESULT_OK, data)
        finish()
      } else {
        Toast.makeText(applicationContext, "Error fetching user", Toast.LENGTH_SHORT).show()
        viewModel.logout()
      }
    }
  }

  /**
   * Screen name reported to BaseActivity.
   */
  override fun getScreenName(): String = "Sign In"

  /**
   * Every result goes to callbackManager first, which acts only on Facebook's requests. The Google
   * result is handled here by its request code.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    callbackManager.onActivityResult(requestCode, resultCode, data)
    super.onActivityResult(requestCode, resultCode, data)

    // Result of the Google sign in screen
    if (requestCode == 342) {
      val task = GoogleSignIn.getSignedInAccountFromIntent(data)
      try {
        // getResult throws ApiException when Google sign-in fails or is cancelled. A success
        // without an ID token is also treated as an error.
        val account = task.getResult(ApiException::class.java)
        val token = account?.idToken
        if (token != null) {
          authenticateWithGoogle(token)
        } else {
          showError("Unable to connect with Google")
        }
      } catch (exception: ApiException) {
        Timber.tag("SignIn")
          .e(exception, "handleSignInResult:error")
        showError("Unable to connect with Google")
      }
    }
  }

  /**
   * The window is configured before the layout is inflated; all other setup waits for onResume.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    configureWindow()
    setContentView(R.layout.activity_signin)
  }

  /**
   * Detaches the player from its view, then stops and releases it.
   */
  override fun onDestroy() {
    this.exoPlayer.player = null
    this.player.playWhenReady = false
    this.player.release()
    super.onDestroy()
  }

  /**
   * displayButtons defaults to true, showing the option list. When false, the web page opens in
   * extra_mode, which defaults to "register".
   */
  override fun onResume() {
    super.onResume()
    val displayButtons = intent?.extras?.getBoolean("extra_display_buttons") ?: true

    if (displayButtons) {
      this.progressBar.visibility = View.GONE
      this.notConnectedView.visibility = View.VISIBLE
      this.webviewActivity.visibility = View.GONE
    } else {
      val mode = intent?.extras?.getString("extra_mode") ?: "register"
      showWebView(mode)
    }

    // Back always returns to the option list, also from the web page.
    this.buttonBack.setOnClickListener { showSignInOptions() }
    this.buttonSettings.setOnClickListener {
      startActivity(Intent(this@SignInActivity, SettingsActivity::class.java))
    }
    // Each NotConnectedView button starts one flow: register page, Facebook, Google, Apple or
    // login page.
    this.notConnectedView.setOnQuaternaryClickListener { showWebView("register") }
    this.notConnectedView.setOnSecondaryClickListener { showFacebookSignIn() }
    this.notConnectedView.setOnContainerClickListener { showGoogleSignIn() }
    this.notConnectedView.setOnPrimaryClickListener { showAppleSignIn() }
    this.notConnectedView.setOnAltClickListeners { showWebView("login") }

    // This value is captured by onCancel below. A screen opened only to connect Facebook returns
    // to the option list when that login is cancelled.
    val facebookConnectPending = intent?.extras?.getBoolean("extra_facebook_connect") ?: false
    if (facebookConnectPending) {
      // Each connect extra is removed once used, so a later onResume does not start the same flow
      // again.
      intent?.removeExtra("extra_facebook_connect")
      showFacebookSignIn()
    }

    val googleConnectPending = intent?.extras?.getBoolean("extra_google_connect") ?: false
    if (googleConnectPending) {
      intent?.removeExtra("extra_google_connect")
      showGoogleSignIn()
    }

    val appleConnectPending = intent?.extras?.getBoolean("extra_apple_connect") ?: false
    if (appleConnectPending) {
      intent?.removeExtra("extra_apple_connect")
      showAppleSignIn()
    }

    // Started after the flow checks; it replaces any player left from an earlier resume.
    setupVideoPlayer()

    // The window draws under the status bar, so the top margin becomes the top inset. With a 24 px
    // inset the back button sits 24 px down.
    this.buttonBack.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
      override fun onApplyWindowInsets(v: View?, insets: WindowInsets): WindowInsets {
        val params = this@SignInActivity.buttonBack.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = insets.systemWindowInsetTop

        this@SignInActivity.buttonBack.layoutParams = params
        return insets
      }
    })

    // Same inset handling for the settings button.
    this.buttonSettings.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
      override fun onApplyWindowInsets(v: View?, insets: WindowInsets): WindowInsets {
        val params = this@SignInActivity.buttonSettings.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = insets.systemWindowInsetTop

        this@SignInActivity.buttonSettings.layoutParams = params
        return insets
      }
    })

    // LoginManager is a shared singleton, and the callback is registered again on each resume.
    // onSuccess goes on only when a current access token exists, then shows progress and trades
    // the Facebook token for an app token.
    LoginManager.getInstance()
      .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
          if (AccessToken.getCurrentAccessToken() != null) {
            val token = loginResult.accessToken.token
            if (token != null) {
              progressBar.visibility = View.VISIBLE
              notConnectedView.visibility = View.GONE
              webviewActivity.visibility = View.GONE
              viewModel.loginWithFacebook(token) { token ->
                if (token != null) {
                  completeLogin(token)
                } else {
                  showServerError()
                }
              }
            } else {
              showServerError()
            }
          }
        }

        override fun onCancel() {
          Timber.tag("SigninActivity").i("Cancel Facebook connect")
          if (facebookConnectPending) {
            showSignInOptions()
          }
        }

        // Any Facebook error is shown as the generic server error.
        override fun onError(exception: FacebookException) {
          Timber.tag("SigninActivity").i("Error Facebook connect")
          showServerError()
        }
      })
    setupTermsText()
  }

  /**
   * Views are looked up on first use, which must come after setContentView. They are only used on
   * the main thread, so no lock is taken.
   */
  private val exoPlayer: PlayerView by lazy(LazyThreadSafetyMode.NONE) {
    findViewById<PlayerView>(com.talberex.R.id.exoPlayer)
  }

  private val notConnectedView: NotConnectedView by lazy(LazyThreadSafetyMode.NONE) {
    findViewById<NotConnectedView>(com.talberex.R.id.notConnectedView)
  }

  private val webviewActivity: WebView by lazy(LazyThreadSafetyMode.NONE) {
    findViewById<WebView>(com.talberex.R.id.webview_activity)
  }

  private val progressBar: ProgressBar by lazy(LazyThreadSafetyMode.NONE) {
    findViewById<ProgressBar>(com.talberex.R.id.progressBar)
  }

  private val buttonSettings: ImageView by lazy(LazyThreadSafetyMode.NONE) {
    findViewById<ImageView>(com.talberex.R.id.buttonSettings)
  }

  private val container: View by lazy(LazyThreadSafetyMode.NONE) {
    findViewById<View>(com.talberex.R.id.container)
  }

  private val buttonBack: ImageView by lazy(LazyThreadSafetyMode.NONE) {
    findViewById<ImageView>(com.talberex.R.id.buttonBack)
  }
  companion object {
    /**
     * Writes every extra onResume reads. The defaults give the option list with no automatic
     * provider flow. For example, showSignInButtons = false with mode "login" opens straight onto
     * loginURL.
     */
    fun createIntent(context: Context, showSignInButtons: Boolean = true, mode: String = "register",
                     connectFacebook: Boolean = false, connectGoogle: Boolean = false, connectApple: Boolean = false): Intent {
      val intent = Intent(context, SignInActivity::class.java)
      intent.apply {
        putExtra("extra_display_buttons", showSignInButtons)
        putExtra("extra_facebook_connect", connectFacebook)
        putExtra("extra_google_connect", connectGoogle)
        putExtra("extra_apple_connect", connectApple)
        putExtra("extra_mode", mode)
      }
      return intent
    }
  }
}
