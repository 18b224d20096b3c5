/*
 * Hosts the app's main screen: a bottom navigation that swaps tab fragments into the layout
 * container, a toolbar whose opacity follows the tab, and an overlay frame for popups and the
 * contribution offer. Creation runs one lifecycle coroutine that restores or picks the tab,
 * applies window insets, binds to the upload repository and routes the launch intent, then shows a
 * pending popup or else the rating dialog. Each resume rebinds the avatar, reloads the user and
 * registers the push token. Repository callbacks drive the upload progress panel, and sign-in
 * returns through request codes 4 and 5, of which only 5 resumes the camera flow.
 */
package com.talberex.home.activities

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.Popup
import com.talberex.common.models.User
import com.talberex.common.network.ImageUrls
import com.talberex.common.utils.BottomTab
import com.talberex.common.views.BottomNavigation
import com.talberex.common.views.ContributionOfferDialog
import com.talberex.common.views.PopupDialogFragment
import com.talberex.common.views.SignInRequiredDialog
import com.talberex.user.views.ProfileActivity
import com.talberex.user.views.SignInActivity
import app.camera.DocumentRepository
import storage.AvatarSettings
import config.ConfigStore
import app.di.GlideApp
import app.di.ViewIds
import app.di2.AppPreferences
import app.home.MainViewModel
import app.support.AnalyticsTracker
import app.support.DeepLinkParser
import app.support.PlayerController
import app.support.UserSession
import app.upload.CameraUploadActivity
import app.holders.DiscoverFragment
import template.CommunityFragment
import template.MobileTemplateFragment
import template.OrganisationFragment
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class MainActivity : CameraUploadActivity(), BottomNavigation.Callback,
        DocumentRepository.Listener,
        SignInRequiredDialog.SignInListener, PopupDialogFragment.PopupActionListener {

    /**
     * Each dependency is created on first use through its provider object;
     * LazyThreadSafetyMode.NONE means the initialisation is not synchronised between threads.
     */
    private val userSession: ConfigStore by lazy(LazyThreadSafetyMode.NONE, SettingsProvider(this, null, null))
    private val imageConfig: AvatarSettings by lazy(LazyThreadSafetyMode.NONE, UserRepositoryProvider(this, null, null))
    private val mainViewModel: MainViewModel by lazy(LazyThreadSafetyMode.NONE, ViewModelProvider(this, null, null))
    private val uploadConnection: DocumentRepository by lazy(LazyThreadSafetyMode.NONE, RatingProvider(this, null, null))

    /**
     * Holds the id of the last bottom-navigation entry handled; -1 matches no tab, so the first
     * onBottomNavigationClick always takes the switch branch.
     */
    private var currentTab: Int = -1

    companion object {
        /**
         * Builds the launch intent read back by selectInitialTab; the tab goes in as a
         * Serializable extra, and the contribution flag is written only when non-null, in which
         * case selectInitialTab reads it as false.
         */
        fun createIntent(context: Context, tab: BottomTab? = null, contribution: Boolean? = false): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("extra_open_bottom_tab", tab)
            if (contribution != null) {
                intent.putExtra("extra_open_contribution", contribution)
            }
            return intent
        }
    }

    override fun getScreenName(): String = ""

    override fun onDocumentUploaded(document: Document) {
    }

    /**
     * Any upload error hides the whole progress panel; the error text is not shown.
     */
    override fun onUploadError(error: String?) {
        findViewById<View>(ViewIds.uploadProgression).visibility = View.GONE
    }

    /**
     * Called repeatedly during an upload: the panel is made visible on every call, the text gets
     * the progress formatted into the view_upload_progression string, and the bar gets it as an
     * Int.
     */
    override fun onUploadProgress(progress: Long) {
        val progressIndicator = findViewById<View>(ViewIds.uploadProgression)
        progressIndicator.visibility = View.VISIBLE
        val textProgress = progressIndicator.findViewById<TextView>(ViewIds.textProgress)
        textProgress.text = String.format(getString(R.string.view_upload_progression), progress)
        findViewById<ProgressBar>(ViewIds.progressBarUpload).progress = progress.toInt()
        val imgProgress = findViewById<ImageView>(ViewIds.imageProgress)
        // The preview is loaded only while the image view is still empty and the upload service
        // reports a files directory, so later progress calls do not reload it; it is decoded at no
        // more than 720x720, center-cropped and kept out of the memory cache.
        if (imgProgress.drawable == null && uploadConnection.uploadService()?.filesDir != null) {
            // load the uploaded file into the progress image
            GlideApp.with(this@MainActivity).load(uploadConnection.uploadService()?.file)
                    .override(720, 720)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .transform(CenterCrop())
                    .into(findViewById<View>(ViewIds.imageProgress) as ImageView)
        }
    }

    override fun uploadFinished() {
        findViewById<View>(ViewIds.uploadProgression).visibility = View.GONE
    }

    /**
     * Only request code 5 with RESULT_OK is handled: onSignIn uses 5 whenever a reason is given,
     * so after signing in from the POST prompt the camera flow runs again, now as a connected
     * user; code 4 (no reason) is ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            AnalyticsTracker.logEvent("Clicked", "Request_for_connection_Post_Picture_Connect")
            showCameraOrSignIn()
        }
    }

    /**
     * Back first closes anything on the fragment back stack (the popup and contribution overlays
     * are added with addToBackStack), then returns to the explorers tab, and only from explorers
     * lets the activity handle back normally.
     */
    override fun onBackPressed() {
        if (this.supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else if (currentTab != R.id.explorers) {
            onBottomNavigationClick(R.id.explorers)
            findViewById<BottomNavigation>(ViewIds.bottomNavigation).setCurrent(R.id.explorers)
            currentTab = R.id.explorers
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFullscreen(false)
        setContentView(R.layout.activity_main)
        // The player is initialised with the application context here and released in onDestroy,
        // so its lifetime matches this activity's.
        PlayerController.initPlayer(applicationContext)
        // Everything after the layout is set up inside a coroutine; see instantiate for the order
        // of steps.
        instantiate(savedInstanceState)
    }

    override fun onDestroy() {
        // Tear-down mirrors instantiate: the navigation callback set there is cleared, and the
        // repository binding is undone so no upload callbacks reach a destroyed activity.
        findViewById<BottomNavigation>(ViewIds.bottomNavigation).clearCallback()
        PlayerController.release()
        uploadConnection.unbind(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come first because handleLaunchIntent reads the activity's intent
        // property, which otherwise would still hold the intent the activity was created with.
        setIntent(intent)
        handleLaunchIntent()
    }

    override fun onPause() {
        super.onPause()
        PlayerController.pause()
    }

    override fun onResume() {
        super.onResume()
        // The cached user is bound at once for a fast display, then refreshUser reloads it and
        // binds it again once loaded.
        bindUser(UserSession.getCurrentUser())
        refreshUser()
        // The camera entry is shown as active only for users who are not premium.
        findViewById<BottomNavigation>(ViewIds.bottomNavigation).setCameraAsActive(!mainViewModel.isPremium())
        val toolbarBeta = findViewById<TextView>(ViewIds.toolbarBeta)
        toolbarBeta.visibility = if (mainViewModel.isBeta()) View.VISIBLE else View.GONE

        // Failures thrown while starting registration are logged and never stop the resume;
        // failures inside the asynchronous callback are caught in registerPushToken itself.
        try {
            registerPushToken()
        } catch (e: Exception) {
            Timber.tag("Main").e(e, "Unable to fetch push token")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These three keys are read back by instantiate when the activity is recreated.
        outState.putInt("current", currentTab)

        val toolbar = findViewById<ConstraintLayout>(ViewIds.toolbar)
        // The background's alpha is the 0–255 value written by setToolbarAlpha on the mutated
        // drawable.
        val toolbarAlpha = toolbar.background.alpha
        outState.putInt("alpha_toolbar", toolbarAlpha)
        outState.putBoolean("toolbar_visible", toolbar.visibility == View.VISIBLE)
    }

    /**
     * Display an alert dialog for the rating.
     */
    private fun showRatingDialog() {
        // Two flags in the app's private preferences decide the dialog:
        // should_display_rating_dialog turns it on, never_display_rating_dialog keeps it off for
        // good.
        val preferences = getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE)
        val shouldDisplayRating = preferences.getBoolean("should_display_rating_dialog", false)
        val neverDisplayRating = preferences.getBoolean("never_display_rating_dialog", false)

        // only display the rating if it has been requested and was not declined for good.
        val shouldDisplay = !neverDisplayRating && shouldDisplayRating
        // Example: should=true and never=false shows the dialog; never=true hides it whatever the
        // other flag says.
        if (shouldDisplay) {
            // theme is WhiteDialog
            AlertDialog.Builder(this, R.style.WhiteDialog)
                .setTitle(getString(R.string.modal_rating_title))
                .setMessage(getString(R.string.modal_rating_content))
                .setPositiveButton(getString(R.string.modal_rating_button_rate)) { dialogInterface, _ ->
                    val editPreferences = preferences.edit()
                    // Rating clears the request and sets the permanent opt-out, so after the store
                    // opens the dialog is not shown again.
                    editPreferences.putBoolean("should_display_rating_dialog", false)
                    editPreferences.putBoolean("never_display_rating_dialog", true)
                    editPreferences.apply()

                    openPlayStore()
                    dialogInterface.dismiss()
                }
                .setNegativeButton(getString(R.string.modal_rating_button_later)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .setNeutralButton(getString(R.string.modal_rating_button_never), NeverRateClickListener(preferences))
                .create()
                .show()
        }
    }

    /**
     * Chooses among three paths by account state: not connected opens the sign-in prompt,
     * connected but not premium opens the contribution offer, premium opens the upload sheet at
     * once.
     */
    private fun showCameraOrSignIn() {
        if (!mainViewModel.isConnected()) {
            AnalyticsTracker.logEvent("Clicked", "Request for connection - Post Picture - Show")

            // the user has to sign in to contribute
            val signInDialog = SignInRequiredDialog()
            // The POST reason makes onSignIn use request code 5, which brings the user back into
            // this method after a successful sign-in.
            signInDialog.reason = SignInRequiredDialog.SignInReason.POST
            signInDialog.show(supportFragmentManager, "SIGNIN_DIALOG")
        } else if (!mainViewModel.isPremium()) {
            AnalyticsTracker.logEvent("Clicked", "Camera choice - Contribution Modal")

            val contributionOfferDialog = ContributionOfferDialog()
            contributionOfferDialog.listener = object : ContributionOfferDialog.ContributionOfferListener {
                override fun onConfirm() {
                    // The offer was added with addToBackStack, so popping the back stack removes
                    // it before the upload sheet is shown.
                    supportFragmentManager.popBackStack()
                    AnalyticsTracker.logEvent("Clicked", "Camera choice - Open")
                    showUploadSheet()
                }
            }
            // Shown in the overlay frame rather than the tab layout so the current tab's fragment
            // stays in place underneath.
            supportFragmentManager.beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.overlayFrame, contributionOfferDialog, "DialogContributionOffer")
                    .commit()
        } else {
            AnalyticsTracker.logEvent("Clicked", "Camera choice - Open")
            showUploadSheet()
        }
    }

    /**
     * With a user, loads the avatar, sets the unread badge and makes the avatar open the profile;
     * without one, a tap on the avatar starts sign-in with no reason (request code 4).
     */
    private fun bindUser(user: User?) {
        if (user != null) {
            // The signature from the avatar settings becomes part of Glide's cache key, so a new
            // signature value forces a fresh download instead of a cached avatar.
            GlideApp.with(applicationContext).load(ImageUrls.userImageUrl(user, ImageUrls.ImageSize.XSMALL))
                    .override(360, 360)
                    .circleCrop()
                    .signature(ObjectKey(imageConfig.avatarSignature))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            // Returning false lets Glide handle the failure on the target itself.
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource,
                                                     isFirstResource: Boolean): Boolean {
                            // The drawable is set by hand and true is returned, which tells Glide
                            // not to set the resource on the target again.
                            findViewById<ImageView>(ViewIds.imageProfile).setImageDrawable(resource)
                            return true
                        }
                    })
                    .into(findViewById<ImageView>(ViewIds.imageProfile))

            val unReadNotifications = findViewById<ImageView>(ViewIds.imageUnreadMessages)
            // Example: 0 notifications and 2 messages shows the badge; it is hidden only when both
            // counts are 0.
            unReadNotifications.visibility = if (user.nbNotifications > 0 || user.nbMessages > 0) View.VISIBLE else View.GONE

            findViewById<ImageView>(ViewIds.imageProfile).setOnClickListener {
                startActivity(ProfileActivity.createIntent(applicationContext, user.id, user.displayName))
            }
        } else {
            findViewById<ImageView>(ViewIds.imageProfile).setOnClickListener {
                onSignIn(null)
            }
        }
    }

    /**
     * Registration runs only when Google Play services reports SUCCESS and push is enabled in the
     * stored settings; the token is fetched asynchronously and handled in the completion listener.
     */
    private fun registerPushToken() {
        val googleApi = GoogleApiAvailability.getInstance()
        if (googleApi.isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS && userSession.isPushEnabled()) {
            // Get Firebase Messaging InstanceID
            val firebaseInstanceId = FirebaseInstanceId.getInstance()
            firebaseInstanceId.instanceId.addOnCompleteListener(OnCompleteListener { task ->
                try {
                    val token = task.result?.token
                    // The server is updated only when a non-null token differs from the one stored
                    // locally, so an unchanged token causes no network call.
                    if (userSession.getPushToken() != token && token != null) {
                        // Coroutine to do POST
                        GlobalScope.launch(Dispatchers.IO) {
                            try {
                                Timber.tag("MainActivity").i("New push token for com.talberex")
                                // Post token
                                mainViewModel.updateCurrentUser(token)

                                // Coroutine to do localStorage
                                withContext(Dispatchers.Main) {
                                    // The token is stored only after the server call returned, so
                                    // a failed call leaves it different from the stored value.
                                    userSession.setPushToken(token)
                                }
                            } catch (e: Exception) {
                                // Error sending push token to server
                                Timber.tag("MainActivity").e(e, "Error sending push token to server")
                                withContext(Dispatchers.Main) {
                                    // Storing null after a failure means the next resume sees a
                                    // mismatch with the fetched token and sends it again.
                                    userSession.setPushToken(null)
                                }
                            }
                        }
                    } else {
                        userSession.setPushToken(userSession.getPushToken())
                    }
                } catch (e: Exception) {
                    // Covers exceptions thrown while reading the task result, for example when
                    // fetching the instance id failed.
                    Timber.tag("Main").e(e, "Unable to register to Firebase Messaging")
                }
            })
        }
    }

    /**
     * Picks a single link by priority: the intentData extra, then the intent's data URI, then the
     * link extra; if all three are missing, the parser is given null.
     */
    private fun handleLaunchIntent() {
        val intent: Intent = intent
        val data: Uri? = intent.data
        val link = intent.extras?.getString("link")
        val intentData = intent.extras?.getString("intentData")
        navigateTo(DeepLinkParser.parse(intentData ?: data?.toString() ?: link))
    }

    /**
     * Runs the whole start-up in the lifecycle scope, so it is cancelled if the activity is
     * destroyed before it completes.
     */
    private fun instantiate(savedInstanceState: Bundle?): Job {
        return lifecycleScope.launch {
            // The toolbar starts fully transparent and is then set by the restored state or by the
            // selected tab.
            setToolbarAlpha(0f)
            if (savedInstanceState != null) {
                // restore the state saved before the activity was recreated
                currentTab = savedInstanceState.getInt("current")
                findViewById<BottomNavigation>(ViewIds.bottomNavigation).setCurrent(currentTab)

                val toolbarAlpha = savedInstanceState.getInt("alpha_toolbar")
                // The stored value is 0–255 and setToolbarAlpha expects 0–1, hence the division;
                // for example a saved 255 becomes 1f and is written back as 255.
                setToolbarAlpha(toolbarAlpha / 255f)

                // Toolbar appearance is set to correct value
                val isVisible = savedInstanceState.getBoolean("toolbar_visible")
                findViewById<ConstraintLayout>(ViewIds.toolbar).visibility = if (isVisible) View.VISIBLE else View.GONE
            } else {
                // Configuration is refreshed only on a fresh start; on recreation the saved tab is
                // kept and no initial tab is chosen.
                mainViewModel.refreshConfiguration()
                selectInitialTab()
            }

            // Apply the top system inset as the toolbar's top margin
            findViewById<ConstraintLayout>(ViewIds.toolbar).setOnApplyWindowInsetsListener { _, insets ->
                val toolBar = findViewById<ConstraintLayout>(ViewIds.toolbar)
                val params = toolBar.layoutParams as ViewGroup.MarginLayoutParams
                // The margin is assigned rather than added, so repeated inset passes leave the
                // same result.
                params.topMargin = insets.systemWindowInsetTop
                toolBar.layoutParams = params
                insets
            }

            // Add the bottom system inset to the bottom navigation's padding
            findViewById<BottomNavigation>(ViewIds.bottomNavigation).setOnApplyWindowInsetsListener { _, insets ->
                val bottomNavigation = findViewById<BottomNavigation>(ViewIds.bottomNavigation)
                // The inset is added to the existing padding, so every extra call would grow it:
                // with padding 8 and an inset of 48, the first pass gives 56 and a second would
                // give 104.
                bottomNavigation.setPaddingRelative(bottomNavigation.paddingStart, bottomNavigation.paddingTop, bottomNavigation.paddingEnd,
                        bottomNavigation.paddingBottom + insets.systemWindowInsetBottom)
                // Prevent this callback from being called multiple times
                bottomNavigation.setOnApplyWindowInsetsListener(null)
                insets
            }

            // The callback is set after the initial tab has been chosen, and onDestroy clears it.
            findViewById<BottomNavigation>(ViewIds.bottomNavigation).setCallback(this@MainActivity)

            UserSession.setUserAge(userSession.getUserAge())

            val userId = userSession.getUserId()
            // A user holding only the stored id is put into the session when none is loaded yet;
            // refreshUser replaces it with the full user on resume.
            if (UserSession.getCurrentUser() == null && userId != null) {
                // if the user is not available in the user session track the user locally.
                UserSession.setCurrentUser(User(userId))
            }

            // bind to the repository to keep track of uploads
            uploadConnection.bind(this@MainActivity)

            // This extra comes from a notification: notification id 1 is cancelled, and the
            // profile opens with its documents flag set, but only when a stored user id exists.
            if (intent?.extras?.getBoolean("extra_open_document_waiting", false) == true) {
                // open the profile with the proposed documents
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(1)

                val userId = userSession.getUserId()
                if (userId != null) {
                    startActivity(ProfileActivity.createIntent(this@MainActivity, userId, null, true))
                }
            }

            // Runs on every creation, restored or not, and again from onNewIntent for later
            // intents.
            handleLaunchIntent()

            // The popup and rating steps wait until this block has completed on the default
            // dispatcher.
            withContext(Dispatchers.Default, DelayedInstantiateCoroutine())

            // Show a pending popup, otherwise the rating dialog
            val popup = mainViewModel.getPopup()
            // At most one of the two is shown per creation, and a pending popup always takes
            // precedence over the rating dialog.
            if (popup != null) {
                showPopup(popup)
            } else {
                // Display the rating dialog.
                showRatingDialog()
            }
        }
    }

    /**
     * Selects the start tab from the intent's tab extra, or from the view model's opening tab when
     * the extra is absent.
     */
    private fun selectInitialTab() {
        // The tab requested by the intent, else the configured opening tab
        val intent = intent
        val openTab = intent.extras?.getSerializable("extra_open_bottom_tab") as BottomTab?
        val openingTab = openTab ?: mainViewModel.getOpeningTab2()
        // A CAMERA opening tab starts the camera flow, yet the tab mapping below still falls back
        // to explorers, so a tab is always shown behind it.
        if (openingTab == BottomTab.CAMERA) {
            showCameraOrSignIn()
        }
        val newTabId = when (openingTab) {
            BottomTab.COMMUNITY -> R.id.community
            BottomTab.FOUNDATION -> R.id.organisation
            BottomTab.SEARCH -> R.id.search
            else -> {
                // Default fallback
                R.id.explorers
            }
        }

        // Set the current on the bottom bar and initialize the view
        findViewById<BottomNavigation>(ViewIds.bottomNavigation).setCurrent(newTabId)
        // Running the click handler fills the layout for the chosen tab; currentTab is still -1 on
        // a fresh start, so the switch branch always runs.
        onBottomNavigationClick(newTabId)

        // Open the contribution flow if requested
        val openContribution = intent.extras?.getBoolean("extra_open_contribution") ?: false
        // The contribution extra starts the camera flow in addition to any CAMERA tab, so both
        // requests lead to the same screen.
        if (openContribution) {
            showCameraOrSignIn()
        }
    }

    /**
     * Prefers the Play Store app by naming its component explicitly on a market link, and falls
     * back to the web page of the listing when no activity from that package can handle it.
     */
    private fun openPlayStore() {
        val packageName = packageName // getPackageName() from Context or Activity object

        val rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))

        var marketFound = false
        // find all applications able to handle our rateIntent
        val otherApps = packageManager.queryIntentActivities(rateIntent, 0)
        for (otherApp in otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName == "com.android.vending") {

                val otherAppActivity = otherApp.activityInfo
                val componentName = ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                )
                // make sure it does NOT open in the stack of your activity
                rateIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // task reparenting if needed
                rateIntent.flags = rateIntent.flags or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                // if the Google Play was already open in a search result
                // this make sure it still goes to the app page you requested
                rateIntent.flags = rateIntent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.component = componentName

                startActivity(rateIntent)
                marketFound = true
            }
        }

        // if Play Store not found
        if (!marketFound) {
            // Reached only when no matching activity belonged to the Play Store package, for
            // example on a device without it.
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            startActivity(webIntent)
        }
    }

    /**
     * Shows the popup in the overlay frame on the back stack, so back or onPopupAction closes it.
     */
    private fun showPopup(popup: Popup) {
        // display the popup over the content
        val fragment = PopupDialogFragment()
        fragment.popup = popup
        supportFragmentManager
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.overlayFrame, fragment, "PopupDialog")
                .commit()

        // remove the popup
        mainViewModel.removePopup(popup)
    }

    /**
     * Reload the connected user and bind it; an unauthorized response opens the sign in
     */
    private fun refreshUser() {
        // A loaded user is bound; an error with code 401 starts sign-in with no reason, and any
        // other failure leaves the view as it was.
        lifecycleScope.launch {
            val loader = mainViewModel.getConnectedUser()
            if (loader.result != null) {
                    bindUser(loader.result)
            } else if (loader.error?.errorCode == 401) {
                onSignIn(null)
            }
        }
    }

    override fun onPopupAction(popup: Popup?) {
        popup?.let {
            // The popup's link follows the same parsing and navigation path as launch intents; a
            // null popup only closes the overlay.
            navigateTo(DeepLinkParser.parse(it.link))
        }
        supportFragmentManager.popBackStack()
    }

    override fun onSignIn(reason: SignInRequiredDialog.SignInReason?) {
        // Only three reasons are logged here; the POST reason is logged by onActivityResult after
        // a successful sign-in instead.
        when (reason) {
            SignInRequiredDialog.SignInReason.ADDTOLIST -> AnalyticsTracker.logEvent("Clicked", "Request_for_connection_Add_to_List_Connect")
            SignInRequiredDialog.SignInReason.FOLLOW_LIST -> AnalyticsTracker.logEvent("Clicked", "Request_for_connection_Follow_List_Connect")
            SignInRequiredDialog.SignInReason.CONTACT -> AnalyticsTracker.logEvent("Clicked", "Request_for_connection_Messenger_Connect")
            else -> {}
        }
        // Example: the profile-avatar tap passes null and gets code 4; the POST prompt passes a
        // reason and gets code 5, which onActivityResult acts on.
        startActivityForResult(SignInActivity.createIntent(applicationContext, true), if (reason == null) 4 else 5)
    }

    /**
     * Switches tabs by replacing the fragment in the layout and setting toolbar visibility, title
     * and opacity; tapping the current tab again scrolls it to the top or, for search, opens the
     * search field.
     */
    override fun onBottomNavigationClick(id: Int, extras: List<Pair<String, Any>>?) {
        val transaction = supportFragmentManager.beginTransaction()
        // Camera always runs its flow, even when it is already the current entry, since it opens a
        // sheet or dialog instead of a tab.
        if (currentTab != id || id == R.id.camera) {
            when (id) {
                R.id.camera -> showCameraOrSignIn()
                R.id.explorers -> {
                    val fragment = MobileTemplateFragment.create()
                    transaction.replace(R.id.layout, fragment, "TalbeRexFragment")
                    findViewById<ConstraintLayout>(ViewIds.toolbar).visibility = View.VISIBLE
                    val toolbarTitle = findViewById<TextView>(ViewIds.toolbarTitle)
                    toolbarTitle.text = getString(R.string.app_name)
                    setToolbarAlpha(0f)
                }
                // No tag is given, so a repeated tap on this tab finds nothing to scroll.
                R.id.organisation -> {
                    transaction.replace(R.id.layout, OrganisationFragment.newInstance())
                    findViewById<ConstraintLayout>(ViewIds.toolbar).visibility = View.VISIBLE
                    val toolbarTitle = findViewById<TextView>(ViewIds.toolbarTitle)
                    toolbarTitle.text = getString(R.string.organisation_page_title)
                    setToolbarAlpha(1f)
                }
                R.id.community -> {
                    transaction.replace(R.id.layout, CommunityFragment.newInstance(), "CommunityFragment")
                    findViewById<ConstraintLayout>(ViewIds.toolbar).visibility = View.VISIBLE
                    val toolbarTitle = findViewById<TextView>(ViewIds.toolbarTitle)
                    toolbarTitle.text = getString(R.string.community_page_title)
                    setToolbarAlpha(1f)
                }
                R.id.search -> {
                    transaction.replace(R.id.layout, DiscoverFragment.create(), "SearchFragment")
                    findViewById<ConstraintLayout>(ViewIds.toolbar).visibility = View.GONE
                    setToolbarAlpha(0f)
                }
            }
        } else {
            if (currentTab == R.id.explorers) {
                val fragment = supportFragmentManager.findFragmentByTag("TalbeRexFragment")
                if (fragment is MobileTemplateFragment) {
                    fragment.scrollToTop()
                }
            }
            if (currentTab == R.id.community) {
                val fragment = supportFragmentManager.findFragmentByTag("CommunityFragment")
                if (fragment is CommunityFragment) {
                    fragment.scrollToTop()
                }
            }
            if (currentTab == R.id.search) {
                val fragment = supportFragmentManager.findFragmentByTag("SearchFragment")
                if (fragment is DiscoverFragment) {
                    fragment.openSearch()
                }
            }
        }
        // Set for camera as well, so after opening the camera flow a back press leads to explorers
        // instead of closing the activity.
        currentTab = id
        // Allows a commit after the state has been saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Set the opacity of the toolbar,
     *
     * @param alpha from 0 to 1
     */
    fun setToolbarAlpha(alpha: Float) {
        // Maps 0–1 to 0–255 with truncation: 0.5 becomes 127, and 1 becomes 255.
        val alphaInt: Int = (alpha * 255).toInt()
        val toolBar = findViewById<ConstraintLayout>(ViewIds.toolbar)
        // mutate keeps this alpha change from reaching other views sharing the same background
        // drawable state, and onSaveInstanceState reads the value back from it.
        toolBar.background.mutate().alpha = alphaInt
        // The status bar follows the toolbar with the same alpha over the fixed colour 15, 20, 39,
        // so both fade together.
        window.statusBarColor = Color.argb(alphaInt, 15, 20, 39)
    }
}
