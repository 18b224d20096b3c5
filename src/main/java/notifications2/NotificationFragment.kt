/*
 * Shows the user's notifications as a paged list grouped under date section headers. Each batch
 * arrives in onSuccess or onError. onSuccess first places headers in adapter.sections, keyed by
 * adapter position, then appends the batch to adapter.notifications and gives scrollListener the
 * last id so the next page can be requested. A signed-out user sees NotConnectedView instead; its
 * buttons open sign-in and lead back through onActivityResult to loadOrShowOffline. Row clicks
 * reach handleClick as a NotificationTarget.
 */
package notifications2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.ViewIds
import app.profile.viewmodel.NotificationViewModel
import app.support.AnalyticsTracker
import app.support.DeepLinkParser
import app.support.FormatUtils
import app.support.ViewUtils
import app.upload.BaseActivity
import app.upload.BaseFragment
import app.upload.ConversationView
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.NetworkError
import com.talberex.common.models.Notification
import com.talberex.common.views.EndlessScrollListener
import com.talberex.user.views.MessagesActivity
import com.talberex.user.views.NotConnectedView
import com.talberex.user.views.SignInActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class NotificationFragment : BaseFragment(), ConversationView<List<Notification>> {

    private val adapter: NotificationAdapter by lazy {
        NotificationAdapter(callback = { handleClick(it) })
    }

    private val viewModel: NotificationViewModel by viewModel()

    override fun getScreenName() = "Notifications"

    private val pageSize = 20
    /**
     * onLoadMore sets loading to true, and only onSuccess clears it after the list refreshes. The
     * tag, which onSuccess sets to the last received notification id, is sent with pageSize in the
     * next request.
     */
    private val scrollListener = object : EndlessScrollListener(5) {
        override fun onLoadMore() {
            loading = true
            viewModel.loadNotifications(tag, pageSize)
        }
    }

    /**
     * The branches are exclusive and tried in this order, so a target with several fields set,
     * such as a profileLink plus a notificationId, acts on the first one only. markAsRead runs
     * only when no other field is set. The analytics event is logged for every click, even when no
     * field matches.
     */
    private fun handleClick(target: NotificationTarget) {
        if (target.profileLink != null) {
            target.profileLink.openProfile(requireActivity())
        } else if (target.documentLink != null) {
            target.documentLink.openDocument(requireActivity())
        } else if (target.name != null) {
            (requireActivity() as? BaseActivity)?.navigateTo(DeepLinkParser.parse(target.name))
        } else if (target.user != null) {
            startActivity(MessagesActivity.createIntentForUser(requireContext(), target.user))
        } else if (target.notificationId != null) {
            viewModel.markAsRead(target.notificationId)
        }

        AnalyticsTracker.logEvent("Clicked", "Notifications_Open")
    }

    /**
     * When logged out, this hides the spinner and action bar and shows the sign-in view. When
     * logged in, it sets currentUserId on the adapter before subscribing to
     * viewModel.notifications.
     */
    private fun loadOrShowOffline() {
        if (!viewModel.isLoggedIn()) {
            requireView().findViewById<View>(ViewIds.loading).visibility = View.GONE
            requireView().findViewById<NotConnectedView>(ViewIds.notConnectedView).visibility = View.VISIBLE
            (requireActivity() as AppCompatActivity).supportActionBar?.hide()
        } else {
            adapter.currentUserId = viewModel.getUserId()
            observe(viewModel.notifications)
        }
    }

    /**
     * Each header label is added at most once across all loaded pages, because it is checked
     * against every existing header value. The when takes the first matching range, so a date that
     * is today gets only the Today header, not This week.
     */
    private fun addSectionHeaders(notifications: List<Notification>) {
        val sectionToday = getString(R.string.notifications_section_today)
        val sectionThisWeek = getString(R.string.notifications_section_this_week)
        val sectionThisMonth = getString(R.string.notifications_section_this_month)
        val sectionLastMonth = getString(R.string.notifications_section_last_month)
        val sectionThisYear = getString(R.string.notifications_section_this_year)
        val sectionLastYear = getString(R.string.notifications_section_last_year)
        val sectionMoreThanYear = getString(R.string.notifications_section_more_than_a_year)

        for ((i, notification) in notifications.withIndex()) {
            val date = notification.getDate(notification.date)
            val headers = adapter.sections.values
            // Adapter position, counting items and headers already present
            val position = adapter.notifications.size + i + adapter.sections.size
            when {
                FormatUtils.isToday(date) -> if (!headers.contains(sectionToday)) adapter.sections[position] = sectionToday
                FormatUtils.isThisWeek(date) -> if (!headers.contains(sectionThisWeek)) adapter.sections[position] =
                    sectionThisWeek
                FormatUtils.isThisMonth(date) -> if (!headers.contains(sectionThisMonth)) adapter.sections[position] =
                    sectionThisMonth
                FormatUtils.isPreviousMonth(date) -> if (!headers.contains(sectionLastMonth)) adapter.sections[position] =
                    sectionLastMonth

                FormatUtils.isThisYear(date) -> if (!headers.contains(sectionThisYear)) adapter.sections[position] =
                    sectionThisYear
                FormatUtils.isPreviousYear(date) -> if (!headers.contains(sectionLastYear)) adapter.sections[position] =
                    sectionLastYear

                else -> if (!headers.contains(sectionMoreThanYear)) adapter.sections[position] = sectionMoreThanYear
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This runs only for a successful sign-in that returns data. The spinner is shown again,
        // and loadOrShowOffline checks login again, taking the subscribe branch if isLoggedIn now
        // holds.
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == Activity.RESULT_OK && data != null) {
            requireView().findViewById<View>(ViewIds.loading).visibility = View.VISIBLE
            requireView().findViewById<NotConnectedView>(ViewIds.notConnectedView).visibility = View.GONE
            loadOrShowOffline()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onDestroyView() {
        // The listener is removed before super.onDestroyView, while requireView still returns the
        // view. scrollListener is a fragment field, and onViewCreated adds it again.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onError(error: NetworkError) {
        requireView().findViewById<View>(ViewIds.loading).visibility = View.GONE
        requireView().findViewById<NotConnectedView>(ViewIds.notConnectedView).visibility = View.GONE
        (requireActivity() as AppCompatActivity).supportActionBar?.show()
        // Paging is switched off and the list is redrawn. The retry action calls loadNotifications
        // without the tag and pageSize that onLoadMore passes.
        adapter.hasMorePages = false
        adapter.notifyDataSetChanged()
        val snackbar = Snackbar.make(requireView().findViewById(ViewIds.recyclerView), error.defaultErrorMessage(),
            Snackbar.LENGTH_LONG)
            .setAction(R.string.error_button) {
                viewModel.loadNotifications()
            }
        ViewUtils.styleSnackbar(snackbar).show()
    }

    override fun onSuccess(result: List<Notification>) {
        // Headers must be computed before addAll, because addSectionHeaders measures positions
        // from the notification count before this batch is added. An empty batch disables both the
        // scroll listener and hasMorePages, which ends paging.
        GlobalScope.launch(Dispatchers.Main) {
            addSectionHeaders(result)

            if (result.isNotEmpty()) {
                adapter.notifications.addAll(result)
                scrollListener.tag = result.last().id
                scrollListener.enabled = true
                adapter.hasMorePages = true
            } else {
                scrollListener.enabled = false
                adapter.hasMorePages = false
            }

            // The adapter lists are updated even when the fragment is detached. Only the view
            // refresh and the clearing of loading wait for isAdded.
            if (isAdded) {
                adapter.notifyDataSetChanged()
                scrollListener.loading = false
                requireView().findViewById<View>(ViewIds.recyclerView).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.loading).visibility = View.GONE
                requireView().findViewById<View>(ViewIds.notConnectedView).visibility = View.GONE
                (requireActivity() as AppCompatActivity).supportActionBar?.show()
            }
        }
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)

        (requireActivity() as AppCompatActivity).apply {
            setSupportActionBar(requireView().findViewById(ViewIds.toolbar))
            setTitle(R.string.notifications_title)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_white)
        }

        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            this.layoutManager = layoutManager
            adapter = this@NotificationFragment.adapter
            addOnScrollListener(scrollListener)
        }

        loadOrShowOffline()

        // All three buttons use REQUEST_CODE_SIGN_IN, so onActivityResult handles them the same
        // way. They differ only in the arguments passed to SignInActivity.createIntent.
        requireView().findViewById<NotConnectedView>(ViewIds.notConnectedView).apply {
            setOnSecondaryClickListener {
                this@NotificationFragment.startActivityForResult(SignInActivity.createIntent(requireContext(), false, "login", true),
                    REQUEST_CODE_SIGN_IN)
            }
            setOnAltClickListeners {
                this@NotificationFragment.startActivityForResult(SignInActivity.createIntent(requireContext(), false, "login"),
                    REQUEST_CODE_SIGN_IN)
            }
            setOnQuaternaryClickListener {
                this@NotificationFragment.startActivityForResult(SignInActivity.createIntent(requireContext(), false, "register"),
                    REQUEST_CODE_SIGN_IN)
            }
        }

        // readAll is called every time the view is created, whether or not loadOrShowOffline found
        // the user logged in.
        viewModel.readAll()
    }

    companion object {
        private const val REQUEST_CODE_SIGN_IN = 42

        fun newInstance(): Fragment {
            return NotificationFragment().apply {
                // An empty Bundle is set as the arguments, and nothing is read from it here.
                arguments = Bundle()
            }
        }
    }
}
