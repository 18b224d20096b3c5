/*
 * Shows one user's profile: a header with avatar, name, description, website, follower subtitle,
 * stats and awards, then a switchable document list with three tabs. Loading runs through the view
 * model: loadUserById asks it for the user, and onSuccess then binds the header, sets up the tabs
 * and rebuilds the adapter for the current tab. The three observers add each result page to the
 * view model's per-tab lists, which outlive the adapter, so a tab switch (selectTab) rebuilds the
 * adapter and refills it from those lists. Header taps, tab animations and list items all send a
 * ProfileHeaderState to handleNavigation, which acts on its first non-null field. Sign-in, edit,
 * notifications and messenger screens return through onActivityResult, which mostly reloads the
 * user.
 */
package com.talberex.user.views

import app.adapters.DocumentGridAdapter
import app.adapters.DocumentListAdapter
import app.adapters.DocumentListAdapter2
import app.adapters.SectionedDocumentAdapter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.ActivityOptions
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import app.api.ConfigurationRepository
import app.di.GlideApp
import app.upload.BaseFragment
import app.upload.CameraUploadActivity
import app.upload.ConversationView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.Badge
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentStatus
import com.talberex.common.models.NetworkError
import com.talberex.common.models.User
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.InfiniteRecyclerView
import com.talberex.common.views.SignInRequiredDialog.SignInReason
import com.talberex.common.views.SignInRequiredDialog
import com.talberex.user.badges.BadgesActivity
import app.camera.DocumentRepository
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import storage.AvatarSettings
import config.ConfigStore
import profile.MediaSentDialog
import notifications2.ProfileHeaderState
import app.support.AnalyticsTracker
import app.support.FormatUtils
import app.support.ViewUtils
import app.support.observeResponse
import timber.log.Timber
import app.profile.viewmodel.ListItem
import app.profile.viewmodel.ProfileViewModel

/**
 * Implements ConversationView<User> so onSuccess and onError handle the outcome of a user load,
 * and SignInRequiredDialog.SignInListener so onSignIn can start sign-in for a follow or contact
 * request.
 */
class ProfileFragment: BaseFragment(), ConversationView<User>, SignInRequiredDialog.SignInListener {

    companion object Factory {

        private const val EXTRA_NEW_DOCUMENT = "extra_new_document"

        /**
         * Despite its name, this key holds the profile's user id string; it is read again when
         * sharing, following and retrying after an error.
         */
        private const val EXTRA_USER = "extra_user"

        /**
         * Key read from the sign-in result, not from the fragment arguments.
         */
        private const val EXTRA_USER_ID = "user_id"

        /**
         * Only used to cancel that notification when the fragment opens right after a new document
         * was posted.
         */
        private const val NOTIFICATION_ID = 1

        /**
         * Each request code below is distinct, because onActivityResult tells the returning
         * screens apart only by this number.
         */
        private const val REQUEST_CODE_NOTIFICATIONS = 324

        private const val REQUEST_CODE_MESSENGER = 325

        private const val REQUEST_CODE_SIGNIN_FOLLOW = 326

        private const val REQUEST_CODE_SIGNIN_CONTACT = 327

        private const val REQUEST_CODE_PROFILE_EDIT = 342

        private const val REQUEST_CODE_SIGNIN_PROFILE = 364

        /**
         * A null userId is allowed: loadUserById then shows the not-connected view instead of
         * loading a profile.
         */
        fun newInstance(userId: String?, newDocument: Boolean): Fragment {

            val fragment = ProfileFragment()

            val args = Bundle()
            args.putString(EXTRA_USER, userId)
            args.putBoolean(EXTRA_NEW_DOCUMENT, newDocument)

            fragment.arguments = args
            return fragment
        }
    }

    private val viewModel: ProfileViewModel by viewModel()

    /**
     * Used only in openBadges, to tell whether the viewed profile belongs to the signed-in user.
     */
    private val sessionUser: ConfigStore by inject()

    private val profileRepository: ConfigurationRepository by inject()

    private val documentRepository: DocumentRepository by inject()

    /**
     * Its avatarSignature becomes the Glide cache signature for the profile picture, so a changed
     * signature makes Glide load the avatar again instead of reusing the cached image.
     */
    private val imageOptions: AvatarSettings by inject()

    /**
     * Lazy because getString needs the fragment attached; it is first read in buildSections, which
     * maps a document status to its section heading.
     */
    private val statusLabels by lazy { hashMapOf(
        DocumentStatus.ANALYZE to getString(R.string.document_status_analyze),
        DocumentStatus.EDITED to getString(R.string.document_status_edited),
        DocumentStatus.REJECTED to getString(R.string.document_status_rejected),
        DocumentStatus.POSTED to getString(R.string.document_status_posted)
    ) }

    /**
     * Set in onSuccess; members that may run before the first load check isInitialized first.
     */
    private lateinit var profileUser: User

    /**
     * Replaced by setupAdapter on every load and tab switch; members called before the first setup
     * check isInitialized first.
     */
    private lateinit var adapter: DocumentListAdapter2

    /**
     * Turns the collapse offset into a 0..1 fraction capped at 150 px, for example an offset of
     * -75 gives 75 / 150 = 0.5, and -300 is capped to 150 / 150 = 1. It passes that fraction with
     * the name to the hosting ProfileActivity's toolbar title.
     */
    private val appBarListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->

        val progress = min(150, abs(verticalOffset)) / 150f

        // The app bar can move before the first user load, and then there is no name to show yet.
        if (::profileUser.isInitialized) {
            (requireActivity() as ProfileActivity).setToolbarTitle(profileUser.displayName ?: "", progress)
        }
    }

    override fun getScreenName() = "Profile"

    enum class Tab { MEDIAS, LIST, LIBRARY }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Settings, notifications and edit are shown only on the signed-in user's own profile; share
     * stays visible. onSuccess calls invalidateOptionsMenu, so this runs again once it is known
     * whose profile is open.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_profile, menu)

        menu.findItem(R.id.settings)?.isVisible = viewModel.isCurrentUser
        menu.findItem(R.id.notifications)?.isVisible = viewModel.isCurrentUser
        menu.findItem(R.id.editProfile)?.isVisible = viewModel.isCurrentUser
        // The icon shows the active variant when the view model reports notifications, otherwise
        // the inactive one.
        menu.findItem(R.id.notifications)?.icon = ResourcesCompat.getDrawable(resources, if (viewModel.hasNotifications()) R.drawable.ic_icn_notifications_active else R.drawable.icn_notifications_inactive, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * The listener is added in onViewCreated each time a view is created, so it is removed here
     * while the old app bar still exists.
     */
    override fun onDestroyView() {
        view?.findViewById<AppBarLayout>(R.id.appBar)?.removeOnOffsetChangedListener(appBarListener)
        super.onDestroyView()
    }

    /**
     * Fills the header from the user; it can run again on each reload, so every view is set in
     * both its shown and hidden state, and the award row is cleared before it is rebuilt.
     */
    private fun bindProfile(user: User) {
        (requireActivity() as ProfileActivity).setToolbarTitle(user.displayName ?: "", 0F)

        val userPicture = requireView().findViewById<ImageView>(R.id.profilePicture)
        // The image is sized to 360 x 360 and cropped to a circle; the signature ties the cache
        // entry to the current avatar settings.
        GlideApp.with(requireContext())
            .load(ImageUrls.userImageUrl(user, ImageUrls.ImageSize.XSMALL))
            .override(360, 360)
            .circleCrop()
            .signature(ObjectKey(imageOptions.avatarSignature))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(userPicture)

        val profileName = requireView().findViewById<TextView>(R.id.profileName)
        profileName.text = user.displayName

        val profileDescription = requireView().findViewById<TextView>(R.id.profileDescription)
        profileDescription.text = user.description

        val description = user.description

        // The description and its About heading are hidden together when the description is null
        // or empty.
        profileDescription.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.profileSectionAbout).visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE

        if (user.urls?.webSite.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.profileUrl).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.profileUrl).visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.profileUrl).also { view ->

            view.text = user.urls?.webSite

            view.setOnClickListener {

               val intent = Intent(Intent.ACTION_VIEW)

               user.urls?.webSite?.let {

                   val uri = if (!it.startsWith("http://") && !it.startsWith("https://")) "https://$it" else it

                   intent.data = Uri.parse(uri)

                   try {
                       // If no installed app can open the link, the failure is only logged and the
                       // tap does nothing.
                       startActivity(intent)
                   } catch (ex: ActivityNotFoundException) {
                       Timber.tag("ProfileFragment").d(ex, "Unable to open link ${intent.data}")
                   }
               }
            }
        }

        val locationName = user.locationName
        val nbMedia = user.nbMedias
        val nbViews = user.nbViews
        val nbFollow = user.nbFollow
        val nbLikes = user.nbLikes
        val badges = user.badges

        // The subtitle reads "location • N followers", or just "N followers" when there is no
        // location; start marks where the follower text begins, so only that part gets the white
        // color.
        val string = SpannableStringBuilder((if (locationName != null) "$locationName • " else ""))
        val colorSpan = ForegroundColorSpan(Color.WHITE)
        val start = string.length
        string.append(FormatUtils.formatCount(nbFollow) + " " + ViewUtils.getQuantityString(requireContext(), "profile_followers", nbFollow))
        string.setSpan(colorSpan, start, string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        requireView().findViewById<TextView>(R.id.profileSubtitle).text = string

        // The whole stats row is hidden when the user has no media, even if views, likes or awards
        // are above zero.
        requireView().findViewById<View>(R.id.layoutProfileStats).visibility = if (nbMedia > 0) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.profileNumberMedias).text = FormatUtils.formatCount(nbMedia)
        requireView().findViewById<TextView>(R.id.profileNumberViews).text = FormatUtils.formatCount(nbViews)
        // The awards count is the size of the user's badge list, with a null list counted as 0.
        requireView().findViewById<TextView>(R.id.profileNumberAwards).text = FormatUtils.formatCount(user.badges?.size ?: 0)
        requireView().findViewById<TextView>(R.id.profileNumberLikes).text = FormatUtils.formatCount(nbLikes)

        requireView().findViewById<TextView>(R.id.profileMedias).text = ViewUtils.getQuantityString(requireContext(), "profile_medias", nbMedia)
        requireView().findViewById<TextView>(R.id.profileViews).text = ViewUtils.getQuantityString(requireContext(), "profile_views", nbViews)
        requireView().findViewById<TextView>(R.id.profileAwards).text = ViewUtils.getQuantityString(requireContext(), "profile_awards", user.badges?.size ?: 0)
        requireView().findViewById<TextView>(R.id.profileLikes).text = ViewUtils.getQuantityString(requireContext(), "profile_likes", nbLikes)

        requireView().findViewById<TextView>(R.id.profileNumberAwards).setOnClickListener {
            handleNavigation(ProfileHeaderState(badges = user.badges))
        }

        requireView().findViewById<TextView>(R.id.profileAwards).setOnClickListener {
            handleNavigation(ProfileHeaderState(badges = user.badges))
        }

        // A null or empty badge list hides the award row; otherwise one thumbnail per badge is
        // added.
        if (badges == null || badges.isEmpty()) {
            requireView().findViewById<HorizontalScrollView>(R.id.scrollViewAwards).visibility = View.GONE
        } else {
            requireView().findViewById<HorizontalScrollView>(R.id.scrollViewAwards).visibility = View.VISIBLE

            profileRepository.getConfiguration().badges ?: emptyList()

            // Cleared first so that binding again after a reload does not add the same awards
            // twice.
            requireView().findViewById<LinearLayout>(R.id.awardsContainer).removeAllViews()

            // Badges are shown in id order; every thumbnail opens the full badge list, not just
            // the badge tapped.
            user.badges!!.sortedBy { it.id }.forEach { badge ->

                val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_profile_award, requireView().findViewById<LinearLayout>(R.id.awardsContainer), false)

                val awardImage = view.findViewById<ImageView>(R.id.awardImage)

                GlideApp.with(requireContext())
                    .load(badge.image)
                    .override(360, 360)
                    .into(awardImage)

                view.setOnClickListener {
                    handleNavigation(ProfileHeaderState(badges = user.badges) )
                }

                requireView().findViewById<LinearLayout>(R.id.awardsContainer).addView(view)
            }

        }

        requireView().findViewById<TextView>(R.id.profileSubtitle).setOnClickListener {
            // Only text is set, so handleNavigation takes its followers-list branch with this
            // user's id.
            handleNavigation(ProfileHeaderState(header = null, profileTab = null, text = user.id, owner = null, following = null, otherUser = null, badges = null))
        }

        requireView().findViewById<TextView>(R.id.profileButtonContact).setOnClickListener {
            handleNavigation(ProfileHeaderState(owner = user))
        }

        requireView().findViewById<TextView>(R.id.profileButtonFollow).setOnClickListener {
            // isLoaded holds the current follow state (set by updateFollowButton), so a tap asks
            // for the opposite: true becomes an unfollow and false becomes a follow.
            handleNavigation(ProfileHeaderState(following = !viewModel.isLoaded))
        }

        /* Custom UI for profile owner */
        if (user.id == viewModel.currentUserId) {

            /* Set pending messages count */
            requireView().findViewById<TextView>(R.id.profileButtonContact).also { view ->

                view.text = ViewUtils.getQuantityString(requireContext(), "my_message_count", user.nbMessages)

                // On the owner's profile the contact button shows the pending message count,
                // filled white with black text when there is at least one message and outlined
                // otherwise.
                if (user.nbMessages > 0) {
                    view.background = AppCompatResources.getDrawable(requireContext(), R.drawable.button_white)
                    view.setTextColor(Color.BLACK)
                } else {
                    view.background = AppCompatResources.getDrawable(requireContext(), R.drawable.button_transparent_border_white)
                    view.setTextColor(Color.WHITE)
                }
            }

            /* Hide follow button */
            requireView().findViewById<TextView>(R.id.profileButtonFollow).visibility = View.GONE

        } else {
            requireView().findViewById<TextView>(R.id.profileButtonFollow).visibility = View.VISIBLE
        }

        // A null follow flag is treated as not following.
        updateFollowButton(user.follow == true)

        requireView().findViewById<View>(R.id.logoPremium).visibility = if (user.subscribed == true) View.VISIBLE else View.GONE

        // Taps do something only for subscribed users: they show a green snackbar.
        requireView().findViewById<ImageView>(R.id.profilePicture).setOnClickListener {

            if (user.subscribed == true) {

                val subscriptionEndDate = profileRepository.getConfiguration().subscriptionEndDate

                // The owner sees the subscription end date formatted for the device locale when
                // the configuration has one; everyone else sees the subscribed message with the
                // user's display name.
                val message = if (viewModel.isCurrentUser && subscriptionEndDate != null) {
                    String.format(getString(R.string.profile_tooltip_subscriber_title), DateFormat.getDateFormat(requireContext()).format(subscriptionEndDate))
                } else {
                    String.format(getString(R.string.profile_tooltip_subscribed_title), user.displayName)
                }

                Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT).also {
                    ViewUtils.styleSnackbar(it, R.color.green).show()
                }
            }
        }
    }

    /**
     * Colors the Library tab white and the other two grey, then moves the separator under Library;
     * when the move ends, the tab becomes current through handleNavigation unless it already is.
     * With animate false the move takes 0 ms, which is how setupTabs places the separator without
     * an animation.
     */
    private fun animateLibraryTab(animate: Boolean) {

        context?.also { context ->

            requireView().findViewById<TextView>(R.id.tabLibrary).setTextColor(ResourcesCompat.getColor(context.resources, android.R.color.white, null))
            requireView().findViewById<TextView>(R.id.tabList).setTextColor(ResourcesCompat.getColor(context.resources, R.color.battleshipGrey, null))
            requireView().findViewById<TextView>(R.id.tabMedias).setTextColor(ResourcesCompat.getColor(context.resources, R.color.battleshipGrey, null))

            // The separator is scaled relative to the Medias tab width; for example a 90 px
            // Library tab next to a 120 px Medias tab gives 90 / 120 = 0.75.
            val scale = requireView().findViewById<TextView>(R.id.tabLibrary).width.toFloat() / requireView().findViewById<TextView>(R.id.tabMedias).width.toFloat()

            // Centers the separator under the tab using integer pixel math; for example tab x 200,
            // tab width 120 and separator width 80 give 200 + (120 - 80) / 2 = 220. Scaling keeps
            // that center because the view's pivot defaults to its center.
            requireView().findViewById<View>(R.id.separator)
                .animate()
                .x(requireView().findViewById<TextView>(R.id.tabLibrary).x + ((requireView().findViewById<TextView>(R.id.tabLibrary).width - requireView().findViewById<View>(R.id.separator).width) / 2))
                .scaleX(scale)
                .setDuration(if (animate) 150 else 0)
                .setListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)

                        // When setupTabs restores the current tab the check is false, so the
                        // adapter is not rebuilt a second time.
                        if (viewModel.currentTab != Tab.LIBRARY) {
                            handleNavigation(ProfileHeaderState(profileTab = Tab.LIBRARY))
                        }

                        // A view's ViewPropertyAnimator keeps its listener for later animations,
                        // so it is cleared here to stop this end handler from running after
                        // another tab's move.
                        requireView().findViewById<View>(R.id.separator).animate().setListener(null)
                    }
                }).start()
        }
    }

    /**
     * Same steps as animateLibraryTab, applied to the List tab.
     */
    private fun animateListTab(animate: Boolean) {

        context?.also { context ->

            requireView().findViewById<TextView>(R.id.tabList).setTextColor(ResourcesCompat.getColor(context.resources, android.R.color.white, null))
            requireView().findViewById<TextView>(R.id.tabMedias).setTextColor(ResourcesCompat.getColor(context.resources, R.color.battleshipGrey, null))
            requireView().findViewById<TextView>(R.id.tabLibrary).setTextColor(ResourcesCompat.getColor(context.resources, R.color.battleshipGrey, null))

            val scale = requireView().findViewById<TextView>(R.id.tabList).width.toFloat() / requireView().findViewById<TextView>(R.id.tabMedias).width.toFloat()

            requireView().findViewById<View>(R.id.separator)
                .animate()
                .x(requireView().findViewById<TextView>(R.id.tabList).x + ((requireView().findViewById<TextView>(R.id.tabList).width - requireView().findViewById<View>(R.id.separator).width) / 2))
                .scaleX(scale)
                .setDuration(if (animate) 150 else 0)
                .setListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)

                        if (viewModel.currentTab != Tab.LIST) {
                            handleNavigation(ProfileHeaderState(profileTab = Tab.LIST))
                        }

                        requireView().findViewById<View>(R.id.separator).animate().setListener(null)
                    }
                }).start()
        }
    }

    /**
     * Unlike the other two tabs, the separator goes to the Medias tab's left edge with scale 1,
     * since Medias is the width the other scales are measured against.
     */
    private fun animateMediasTab(animate: Boolean) {

        context?.also { context ->

            requireView().findViewById<TextView>(R.id.tabMedias).setTextColor(ResourcesCompat.getColor(context.resources, android.R.color.white, null))
            requireView().findViewById<TextView>(R.id.tabList).setTextColor(ResourcesCompat.getColor(context.resources, R.color.battleshipGrey, null))
            requireView().findViewById<TextView>(R.id.tabLibrary).setTextColor(ResourcesCompat.getColor(context.resources, R.color.battleshipGrey, null))

            requireView().findViewById<View>(R.id.separator)
                .animate()
                .x(requireView().findViewById<TextView>(R.id.tabMedias).x)
                .scaleX(1F)
                .setDuration(if (animate) 150 else 0)
                .setListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)

                        if (viewModel.currentTab != Tab.MEDIAS) {
                            handleNavigation(ProfileHeaderState(profileTab = Tab.MEDIAS))
                        }

                        requireView().findViewById<View>(R.id.separator).animate().setListener(null)
                    }
                }).start()
        }
    }

    /**
     * Runs after bindProfile on each successful load, restoring the separator for the current tab
     * and setting the tab click handlers.
     */
    private fun setupTabs(user: User) {

        /* Show library tab if current user */
        requireView().findViewById<TextView>(R.id.tabLibrary).also {
            // Library is shown only when a signed-in user id exists and equals the shown user's
            // id.
            it.visibility = if (viewModel.currentUserId != null && viewModel.currentUserId == user.id) View.VISIBLE else View.GONE
        }

        // Posted so the tab's x and width are read after layout; before layout they can be 0 and
        // the separator would be misplaced.
        when (viewModel.currentTab) {
            Tab.MEDIAS -> { requireView().findViewById<TextView>(R.id.tabMedias).post { animateMediasTab(false) } }
            Tab.LIST -> { requireView().findViewById<TextView>(R.id.tabList).post { animateListTab(false) } }
            Tab.LIBRARY -> { requireView().findViewById<TextView>(R.id.tabLibrary).post { animateLibraryTab(false) } }
        }

        // A tap on the current tab does nothing; any other tab animates first and is selected when
        // its animation ends.
        requireView().findViewById<TextView>(R.id.tabList).setOnClickListener {

            if (viewModel.currentTab != Tab.LIST) {
                animateListTab(true)
            }
        }

        requireView().findViewById<TextView>(R.id.tabMedias).setOnClickListener {

            if (viewModel.currentTab != Tab.MEDIAS) {
                animateMediasTab(true)
            }
        }

        requireView().findViewById<TextView>(R.id.tabLibrary).setOnClickListener {

            if (viewModel.currentTab != Tab.LIBRARY) {
                animateLibraryTab(true)
            }
        }
    }

    /**
     * A null document is ignored; the document is removed from the adapter and the view model only
     * if an adapter exists.
     */
    override fun onDocumentDeleted(document: Document?) {

        document?.also {

            if (::adapter.isInitialized) {
                adapter.removeDocument(it)
                viewModel.removeDocument(it)
            }
        }
    }

    /**
     * Swaps the adapter's entry for the updated document when an adapter exists; otherwise the
     * call does nothing.
     */
    override fun onDocumentSelected(document: Document) {

        if (::adapter.isInitialized) {
            adapter.replaceDocument(document)
        }
    }

    /**
     * Each handled item returns true to consume the click; unknown ids go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.notifications -> openNotifications()

            R.id.settings -> openSettings()

            R.id.share -> shareProfile()

            R.id.editProfile -> editProfile()

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Does nothing until a user has loaded, yet still returns true. The profile picture is the
     * shared element for the transition, and the result comes back under
     * REQUEST_CODE_PROFILE_EDIT.
     */
    private fun editProfile(): Boolean {

        if (::profileUser.isInitialized) {

            val options = ActivityOptions.makeSceneTransitionAnimation(
                activity,
                requireView().findViewById<ImageView>(R.id.profilePicture),
                "picture_transition"
            )

            startActivityForResult(EditProfileActivity.createIntent(requireContext(), profileUser), REQUEST_CODE_PROFILE_EDIT, options.toBundle())
        }

        return true
    }

    /**
     * Shares a plain-text profile link built from the EXTRA_USER argument through a chooser with
     * no title, then logs the action.
     */
    private fun shareProfile(): Boolean {

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://profiles.example/user?id=${arguments?.getString(EXTRA_USER)}")
        sendIntent.type = "text/plain"

        startActivity(Intent.createChooser(sendIntent, null))

        AnalyticsTracker.logEvent("Clicked", "Profile - Open Sharing")

        return true
    }

    private fun openSettings(): Boolean {
        startActivity(Intent(requireContext(), SettingsActivity::class.java))
        return true
    }

    /**
     * Started for a result so that returning reloads the user in onActivityResult, which refreshes
     * counts and the notification icon.
     */
    private fun openNotifications(): Boolean {
        startActivityForResult(Intent(requireContext(), NotificationsActivity::class.java), REQUEST_CODE_NOTIFICATIONS)
        return true
    }

    /**
     * Picks the adapter type from currentTab, so currentTab must be set before this runs; layout
     * manager and adapter are replaced together.
     */
    private fun setupAdapter() {

        adapter = when (viewModel.currentTab) {
            Tab.MEDIAS ->  DocumentGridAdapter { handleNavigation(it) }
            Tab.LIST ->  DocumentListAdapter { handleNavigation(it) }
            Tab.LIBRARY -> SectionedDocumentAdapter { handleNavigation(it) }
        }

        // The document repository is handed to each new adapter, whatever its type.
        adapter.dispatcher = documentRepository

        // The adapter's layoutId is used as the span count, so one item with span layoutId fills a
        // whole row.
        val layoutManager = GridLayoutManager(requireContext(), adapter.layoutId)

        layoutManager.setSpanSizeLookup(object: GridLayoutManager.SpanSizeLookup() {

            // When the footer is shown, the last position takes the full row; every other position
            // asks the adapter for its span.
            override fun getSpanSize(position: Int): Int {
                val count = adapter.itemCount
                val hasFooter = position == count - 1 && adapter.showFooter
                return if (hasFooter) adapter.layoutId else adapter.getSpanSize(position)
            }
        })

        requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Reveals the content, stores the user, then rebuilds header, tabs and adapter in that order,
     * because setupAdapter reads currentTab and setupTabs posts animations against the new views.
     */
    override fun onSuccess(result: User) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.notConnectedView).visibility = View.GONE
        requireView().findViewById<CoordinatorLayout>(R.id.content).visibility = View.VISIBLE

        // Stored before the isAdded check, so the app bar listener and editProfile can use the
        // user even when the view is not rebuilt.
        profileUser = result

        if (isAdded) {
            // Rebuilds the options menu now that isCurrentUser and the notification state are
            // known.
            requireActivity().invalidateOptionsMenu()
            bindProfile(result)
            setupTabs(result)
            setupAdapter()

            /* Reset the list and reload */
            adapter.items.clear()
            // The view model decides whether a fresh load is needed; this step does not wait for
            // it.
            viewModel.refreshIfEmpty()
            // Pages already loaded stay in the view model (and are not loaded again): the new adapter shows them
            showDocuments(when (viewModel.currentTab) { Tab.MEDIAS -> viewModel.listItems; Tab.LIST -> viewModel.mediaItems; Tab.LIBRARY -> viewModel.libraryItems })

            /* Start shared activity transition */
            requireActivity().supportStartPostponedEnterTransition()
        }
    }

    /**
     * Only when attached: hides the spinner, shows the content and the footer is turned off, then
     * an indefinite snackbar offers a retry.
     */
    override fun onError(error: NetworkError) {

        if (isAdded) {

            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.notConnectedView).visibility = View.GONE
            requireView().findViewById<CoordinatorLayout>(R.id.content).visibility = View.VISIBLE

            // Before the first successful load there is no adapter, so the footer is skipped.
            if (::adapter.isInitialized) {
                adapter.showFooter = false
                adapter.notifyDataSetChanged()
            }

            // Retry reloads using the EXTRA_USER argument, so a null argument leads to the
            // not-connected view.
            val snackbar = Snackbar.make(requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView), error.defaultErrorMessage(), Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.error_button) { loadUserById(arguments?.getString(EXTRA_USER)) }

            ViewUtils.styleSnackbar(snackbar).show()
        }
    }

    /**
     * Once content is visible the spinner is forced hidden, since a load may have finished while
     * the fragment was not resumed.
     */
    override fun onResume() {
        super.onResume()

        if (requireView().findViewById<CoordinatorLayout>(R.id.content).visibility == View.VISIBLE) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    /**
     * A null id shows the not-connected view with its sign-in buttons; any other id asks the view
     * model to load that user, and the outcome arrives in onSuccess or onError.
     */
    private fun loadUserById(userId: String?) {

        if (userId == null) {
            requireView().findViewById<FrameLayout>(R.id.notConnectedView).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<CoordinatorLayout>(R.id.content).visibility = View.GONE
        } else {
            viewModel.refreshUser(userId)
        }
    }

    /**
     * The toolbar becomes the support action bar before anything else so the activity can set its
     * title right away. On first creation only, the user is loaded and the new-document flow may
     * run; then sign-in buttons, the app bar listener, infinite scroll and the three list
     * observers are set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))

        (requireActivity() as ProfileActivity).setToolbarTitle("", 0F)

        // The base class is called only after the toolbar has been set.
        super.onViewCreated(view, savedInstanceState)

        // The target id is copied into the view model, where the error retry and openBadges can
        // read it.
        viewModel.targetUserId = arguments?.getString(EXTRA_USER)

        /* Observe user response */
        observe(viewModel.userLiveData)

        // On recreation the load and the new-document dialog are skipped, so neither runs twice.
        if (savedInstanceState == null) {

            /* Load user by id */
            loadUserById(viewModel.targetUserId)

            /* Cancel the notification and show a dialog when a new document was just posted */
            arguments?.also {

                // Cancels the posted-document notification, shows the dialog, logs a page view and
                // then opens the Library tab.
                if (it.getBoolean(EXTRA_NEW_DOCUMENT, false)) {

                    val notificationManager = requireActivity()
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                    notificationManager.cancel(NOTIFICATION_ID)

                    /* Show medias sent dialog */
                    MediaSentDialog().show(childFragmentManager, "MediaSentDialog")

                    AnalyticsTracker.logEvent("PageView", "Post form success dialog")

                    /* Jump to library */
                    selectTab(Tab.LIBRARY)
                }
            }
        }

        // All three not-connected buttons start sign-in with the same request code; they differ
        // only in the arguments passed to createIntent, and the result is handled in
        // onActivityResult.
        requireView().findViewById<NotConnectedView>(R.id.notConnectedView).setOnSecondaryClickListener {
            startActivityForResult(SignInActivity.createIntent(requireContext(), false, "login", true), REQUEST_CODE_SIGNIN_PROFILE)
        }

        requireView().findViewById<NotConnectedView>(R.id.notConnectedView).setOnAltClickListeners {
            startActivityForResult(SignInActivity.createIntent(requireContext(), false, "login"), REQUEST_CODE_SIGNIN_PROFILE)
        }

        requireView().findViewById<NotConnectedView>(R.id.notConnectedView).setOnQuaternaryClickListener {
            startActivityForResult(SignInActivity.createIntent(requireContext(), false, "register"), REQUEST_CODE_SIGNIN_PROFILE)
        }

        // Paired with the removal in onDestroyView.
        requireView().findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(appBarListener)

        // The placeholder height is 1.15 times the small image width, for example 200 px wide
        // gives 230 px high.
        requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).initInfiniteScroll(
            15,
            width = ImageUrls.ImageSize.SMALL.width,
            height = (ImageUrls.ImageSize.SMALL.width * 1.15).toInt()
        ) {
            // Each scroll request is passed to the view model, which refreshes the current tab;
            // the results come back through the observers below.
            viewModel.refreshCurrentTab(it)
        }

        observeMediasTab()
        observeListTab()
        observeLibrary()

        // The cast is optional, so the button does nothing when the host activity is not a
        // CameraUploadActivity.
        requireView().findViewById<Button>(R.id.buttonUpload).setOnClickListener {

            (activity as? CameraUploadActivity)?.showUploadSheet()
        }
    }

    /**
     * Each branch checks its own request code; the sign-in and edit branches also need RESULT_OK
     * and a data intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The sign-in result carries the user id under "user_id", which is then loaded; the menu
        // is refreshed because the signed-in state changed.
        if (requestCode == REQUEST_CODE_SIGNIN_PROFILE && resultCode == Activity.RESULT_OK && data != null) {

            /* Load user from sign in result */
            loadUserById(data.getStringExtra(EXTRA_USER_ID))
            activity?.invalidateOptionsMenu()
        }

        // After signing in from the contact button, the messenger opens for the user already
        // loaded.
        if (requestCode == REQUEST_CODE_SIGNIN_CONTACT && resultCode == Activity.RESULT_OK && data != null) {
            openMessenger(profileUser)
        }

        // After signing in from the follow button, the follow is carried out.
        if (requestCode == REQUEST_CODE_SIGNIN_FOLLOW && resultCode == Activity.RESULT_OK && data != null) {
            toggleFollow(true)
        }

        // Shows the spinner over hidden content, then reloads the edited user by the id from the
        // returned user.
        if (requestCode == REQUEST_CODE_PROFILE_EDIT && resultCode == Activity.RESULT_OK && data != null) {

            requireView().findViewById<FrameLayout>(R.id.notConnectedView).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<CoordinatorLayout>(R.id.content).visibility = View.GONE

            loadUserById(data.getParcelableExtra<User>("user")!!.id)
        }

        // Returning from notifications or conversations reloads the target user whatever the
        // result code, so message and notification counts are current.
        if (requestCode == REQUEST_CODE_NOTIFICATIONS || requestCode == REQUEST_CODE_MESSENGER) {
            loadUserById(viewModel.targetUserId)
        }
    }

    /**
     * Stores the response id as the query that handleNavigation hands to opened documents, and
     * appends the page to listItems, the list shown by the Medias tab.
     */
    private fun observeMediasTab() {

        observeResponse(viewModel.mediasResults, this) {

            if (it.isSuccessful) {

                /* Set query id */
                viewModel.query = it.get().id

                // Only documents whose id is not yet in the list are appended; for example with a
                // and b stored, a page of b and c appends only c. The cast requires listItems to
                // hold only DocumentItem entries.
                viewModel.listItems.addAll(it.get().results.filter { document ->
                    null == viewModel.listItems.find { (it as ListItem.DocumentItem).document.id == document.id }
                }.map { ListItem.DocumentItem(it) })

                // Only this page's results are passed to showDocuments, not the accumulated list,
                // and only when Medias is the current tab.
                if (viewModel.currentTab == Tab.MEDIAS) {
                    showDocuments(it.get().results.map { ListItem.DocumentItem(it) })
                }
            }
        }
    }

    /**
     * Same as observeMediasTab for the List tab, but into mediaItems and without storing a query
     * id.
     */
    private fun observeListTab() {

        observeResponse(viewModel.listsResults, this) {

            if (it.isSuccessful) {

                viewModel.mediaItems.addAll(it.get().results.filter { document ->
                    null == viewModel.mediaItems.find { (it as ListItem.DocumentItem).document.id == document.id }
                }.map { ListItem.DocumentItem(it) })

                if (viewModel.currentTab == Tab.LIST) {
                    showDocuments(it.get().results.map { ListItem.DocumentItem(it) })
                }
            }
        }
    }

    /**
     * Unlike the paged tabs, each library response replaces libraryItems entirely with freshly
     * built sections.
     */
    private fun observeLibrary() {

        observeResponse(viewModel.libraryDocuments, this) {

            if (it.isSuccessful) {

                // Cleared first so a repeated response does not duplicate sections.
                viewModel.libraryItems.clear()
                viewModel.libraryItems.addAll(buildSections(it.get()))

                if (viewModel.currentTab == Tab.LIBRARY) {

                    showDocuments(viewModel.libraryItems)

                    requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).setLoading(false, null)
                }
            }
        }
    }

    /**
     * Header taps, tab animations and adapter item clicks all route through here; each
     * ProfileHeaderState is expected to carry one action.
     */
    private fun handleNavigation(params: ProfileHeaderState) {

        val header = params.header
        val profileTab = params.profileTab
        val text = params.text
        val owner = params.owner
        val following = params.following
        val otherUser = params.otherUser
        val badges = params.badges

        // The first non-null field wins, in the order below; for example a state with both
        // profileTab and badges only switches tabs.
        when {

            header != null -> {

                // The opened document gets the current query id and the documents from listItems
                // onward from its own position; for example with a, b, c, d and c opened, it gets
                // c and d. If the id is not found, indexOfFirst gives -1, max turns it into 0, and
                // the whole list is passed.
                header.source = viewModel.query

                // Load subsequent documents
                header.documents = viewModel.listItems
                    .drop(max(0, viewModel.listItems.indexOfFirst { it is ListItem.DocumentItem && it.document.id == header.document.id }))
                    .filterIsInstance<ListItem.DocumentItem>()
                    .map { it.document }

                header.openDocument(requireActivity(), this)
            }

            profileTab != null -> selectTab(profileTab)

            text != null -> {

                // Opens the followers list of the user whose id was put in text.
                startActivity(UserListActivity.createIntent(requireContext(), text, UserListActivity.ListType.FOLLOWERS))

                AnalyticsTracker.logEvent("Clicked", "Profile - Open Followers List")
            }

            owner != null -> openMessenger(owner)

            // following is the state to switch to, not the current one.
            following != null -> toggleFollow(following)

            otherUser != null -> editProfile()

            badges != null -> openBadges(badges)
        }
    }

    /**
     * currentTab is set first because setupAdapter and the branch below both read it. Paged tabs
     * show their cached items with loading on and the upload button hidden; Library shows its
     * sections with loading off and the upload button visible. Each branch returns the analytics
     * label logged at the end.
     */
    private fun selectTab(tab: Tab) {

        viewModel.currentTab = tab

        /* Initialize adapter */
        setupAdapter()

        val categoryName = when (viewModel.currentTab) {

            Tab.MEDIAS -> {
                requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).setLoading(true, null)
                showDocuments(viewModel.listItems)

                requireView().findViewById<Button>(R.id.buttonUpload).visibility = View.GONE
                "Profile - Medias Tab"
            }

            Tab.LIST -> {
                requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).setLoading(true, null)
                showDocuments(viewModel.mediaItems)

                requireView().findViewById<Button>(R.id.buttonUpload).visibility = View.GONE
                "Profile - List Tab"
            }

            Tab.LIBRARY -> {
                showDocuments(viewModel.libraryItems)
                requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).setLoading(false, null)

                requireView().findViewById<Button>(R.id.buttonUpload).visibility = View.VISIBLE
                "Profile Library Tab"
            }
        }

        AnalyticsTracker.logEvent("Clicked", categoryName)
    }

    /**
     * Not signed in: shows the sign-in dialog with reason FOLLOW, and the follow happens in
     * onActivityResult after sign-in. Signed in: follows or unfollows the EXTRA_USER id.
     */
    private fun toggleFollow(following: Boolean) {

        val userId = arguments?.getString(EXTRA_USER)

        if (!viewModel.isUserLoggedIn()) {

            val dialog = SignInRequiredDialog()
            dialog.listener = this
            dialog.reason = SignInReason.FOLLOW
            dialog.show(childFragmentManager, "SIGNIN_DIALOG")

        } else {

            // A null user id hits the final return, so neither the view model nor the button
            // changes.
            if (following && userId != null) {
                viewModel.follow(userId)
            } else if (userId != null) {
                viewModel.unfollow(userId)
            } else {
                return
            }

            // The button is updated right after calling follow or unfollow, not from a response
            // handled here.
            updateFollowButton(following)
        }
    }

    /**
     * Also stores the state in viewModel.isLoaded, which the follow button's handler negates to
     * choose the next action.
     */
    private fun updateFollowButton(following: Boolean) {

        viewModel.isLoaded = following

        if (following) {

            requireView().findViewById<TextView>(R.id.profileButtonFollow).also {
                it.text = getString(R.string.document_author_subscribed)
                it.setTextColor(ResourcesCompat.getColor(resources, R.color.dark, null))
                it.background = ResourcesCompat.getDrawable(resources, R.drawable.button_white, null)
            }

        } else {

            requireView().findViewById<TextView>(R.id.profileButtonFollow).also {

                it.text = getString(R.string.document_author_subscribe)
                it.setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
                it.background = ResourcesCompat.getDrawable(resources, R.drawable.button_transparent_border_white, null)
            }
        }
    }

    /**
     * The flag tells the badge screen whether the viewed user is the signed-in user.
     */
    private fun openBadges(badges: List<Badge>) {
        startActivity(BadgesActivity.newIntent(requireContext(), badges, viewModel.targetUserId == sessionUser.getUserId()))
    }

    /**
     * Not signed in: shows the sign-in dialog with reason CONTACT and logs it. Signed in on one's
     * own profile: opens the conversation list for a result, so returning reloads the profile.
     * Otherwise opens messages with that user.
     */
    private fun openMessenger(user: User) {

        if (!viewModel.isUserLoggedIn()) {

            val dialog = SignInRequiredDialog()
            dialog.listener = this
            dialog.reason = SignInReason.CONTACT
            dialog.show(childFragmentManager, "SIGNIN_DIALOG")

            AnalyticsTracker.logEvent("Clicked", "Request_for_connection_Messenger_Show")

        } else {

            // Compares with the signed-in user's id, so the owner lands on all conversations
            // rather than a chat with themselves.
            if (user.id == viewModel.currentUserId) {
                startActivityForResult(ConversationsActivity.createIntent(requireContext()), REQUEST_CODE_MESSENGER)
            } else {
                startActivity(MessagesActivity.createIntentForUser(requireContext(), user))
                AnalyticsTracker.logEvent("Clicked", "Profile - Messenger")
            }
        }
    }

    /**
     * Turns library documents into a sectioned list: a heading from statusLabels, then that
     * status's documents.
     */
    private fun buildSections(documents: List<Document>): Collection<ListItem> {

        val items = mutableListOf<ListItem>()

        // Sorting before groupBy fixes the order of sections, since groupBy keeps groups in the
        // order their keys first appear.
        documents.sortedBy { it.documentStatus }.groupBy { document ->
            document.documentStatus
        }.forEach { (status, list) ->

            /* Statuses without a section are skipped */
            val sectionStatus = when (status) {
                DocumentStatus.REJECTED -> DocumentStatus.REJECTED
                DocumentStatus.POSTED -> DocumentStatus.POSTED
                DocumentStatus.ANALYZE, DocumentStatus.EDITED -> status
                else -> return@forEach
            }

            // A status with no label gets an empty heading.
            items.add(ListItem.SectionItem(statusLabels[sectionStatus] ?: ""))

            items.addAll(list.map { ListItem.DocumentItem(it) })
        }

        return items
    }

    /**
     * Requires an initialized adapter, since it writes to it after submitting. The recycler gets
     * the items together with the id of the last document among them, or null when there is none.
     */
    private fun showDocuments(items: List<ListItem>) {

        /* List view */
        val recyclerView = requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView)
        // SectionItem entries are skipped when finding the last document id.
        recyclerView.submitItems(items, items.filterIsInstance<ListItem.DocumentItem>().lastOrNull()?.document?.id)

        /* Image URLs of the shown documents; the result is not used */
        items.filterIsInstance<ListItem.DocumentItem>().map { it.document }.map { ImageUrls.imageUrlForDocument(it, ImageUrls.ImageSize.SMALL) }

        // The footer is hidden after each submission and the adapter is redrawn in full.
        adapter.showFooter = false
        adapter.notifyDataSetChanged()
    }

    /**
     * Picks the request code from the reason; CONTACT gets the contact code, and any other reason,
     * null included, is treated as a follow.
     */
    override fun onSignIn(reason: SignInReason?) {

        val requestCode = if (reason == SignInReason.CONTACT) {
            REQUEST_CODE_SIGNIN_CONTACT
        } else {
            REQUEST_CODE_SIGNIN_FOLLOW
        }

        startActivityForResult(SignInActivity.createIntent(requireContext(), true), requestCode)
    }
}
