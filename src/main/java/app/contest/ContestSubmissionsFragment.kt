/*
 * Shows a contest's submissions as a paged grid with section headers, and lets a signed-in user
 * enter the contest. The view model's submissions stream feeds showSubmissions, which places
 * headers using two flags kept across pages. It then hands the page to the recycler view, with the
 * last document's id as the next cursor. Infinite scroll sends that cursor back to
 * loadSubmissions. onContentRefreshed resets the flags and the adapter before reloading, because
 * header placement depends on both. Signed-out users go through a sign-in dialog and the sign-in
 * activity, and a successful return opens the gallery sheet.
 */
package app.contest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import app.support.AnalyticsTracker
import app.support.ViewUtils
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.views.InfiniteRecyclerView
import com.talberex.common.views.SignInRequiredDialog
import com.talberex.user.views.SignInActivity

class ContestSubmissionsFragment : BaseContestFragment(), SignInRequiredDialog.SignInListener {
    override fun getScreenName() = "Contest Submissions"
    /**
     * Set once a plain submissions header is placed, or when no headers should appear at all; only
     * onContentRefreshed clears it again.
     */
    private var sectionHeaderAdded = false
    private var supportedHeaderAdded = false

    /**
     * Built on first access, with the current user's id and a click callback routed to
     * onItemClicked.
     */
    override val adapter: ContestDocumentAdapter by lazy {
        ContestDocumentAdapter(viewModel.currentUserId) {
            onItemClicked(it)
        }
    }

    /**
     * Lazy because requireContext needs the fragment to be attached. Row widths in the three
     * columns come from the adapter through the lookup set in onViewCreated.
     */
    private val layoutManager by lazy {
        GridLayoutManager(requireContext(), 3)
    }

    private fun participate() {
        AnalyticsTracker.logEvent("Clicked", "Contest_Participate")
        contestActivity?.showGallerySheet()
    }

    private fun showSubmissions(document: Document) {
        val items = mutableListOf<ListItem>()
        // The first matching branch wins, and index 0 is only special while the adapter is still
        // empty. Take a first page of [mine, other supported, other plain]. It yields
        // your-submissions header, mine, supported header, other supported, submissions header,
        // other plain.
        document.childs.forEachIndexed { index, item ->
            when {
                adapter.items.isEmpty() && index == 0 && item.user.id == viewModel.currentUserId -> {
                    items.add(ListItem.SectionItem(getString(R.string.contest_section_your_submissions)))
                }
                // The first document is neither the user's nor supported: no section headers are shown
                adapter.items.isEmpty() && index == 0 && item.support != true -> {
                    // Setting both flags blocks every later header, on this page and on later
                    // pages, until a refresh.
                    sectionHeaderAdded = true
                    supportedHeaderAdded = true
                }
                !supportedHeaderAdded && item.user.id != viewModel.currentUserId && item.support == true -> {
                    items.add(ListItem.SectionItem(getString(R.string.contest_section_submissions_supported)))
                    supportedHeaderAdded = true
                }
                // The user's own supported documents get no header and leave the flag unset, so a
                // later supported document by someone else still gets one.
                !supportedHeaderAdded && item.user.id == viewModel.currentUserId && item.support == true -> {
                }
                !sectionHeaderAdded && item.user.id != viewModel.currentUserId && item.support != true -> {
                    items.add(ListItem.SectionItem(getString(R.string.contest_section_submissions)))
                    sectionHeaderAdded = true
                }
                else -> {
                }
            }

            // Every child is added exactly once, after any header chosen for it.
            items.add(ListItem.DocumentItem(item))
        }
        requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).let {
            // The last child's id becomes the cursor for the next page; an empty page gives null.
            val cursor = document.childs.lastOrNull()
            it.submitItems(items, cursor?.id)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 42 is the request code onSignIn uses, so only a successful return from that sign-in goes
        // straight on to participating.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            participate()
        }
    }

    override fun onSignIn(reason: SignInRequiredDialog.SignInReason?) {
        AnalyticsTracker.logEvent("Clicked", "Modal_Contest_Connect")
        startActivityForResult(SignInActivity.createIntent(requireContext(), true), 42)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = adapter.getSpanSize(position)
        }
        requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).let {
            it.layoutManager = layoutManager
            it.adapter = adapter
            // A null cursor loads nothing; otherwise the next page is requested from that cursor.
            it.initInfiniteScroll(10) { cursor ->
                cursor?.let {
                    viewModel.loadSubmissions(cursor = it)
                }
            }
        }
        requireView().findViewById<Button>(R.id.buttonContribute).setOnClickListener {
            // Signed-out users get a dialog whose listener is this fragment, so accepting it lands
            // in onSignIn.
            if (viewModel.isSignedIn()) participate() else {
                SignInRequiredDialog().apply {
                    listener = this@ContestSubmissionsFragment
                    reason = SignInRequiredDialog.SignInReason.CONTEST
                }.show(parentFragmentManager, "SIGNIN_DIALOG")
            }
        }
        requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).run {
            setPaddingRelative(ViewUtils.dpToPixelSystem(4), headerHeight + ViewUtils.dpToPixelSystem(50), ViewUtils.dpToPixelSystem(4), ViewUtils.dpToPixelSystem(60))
        }
        viewModel.getSubmissions().observe(viewLifecycleOwner, Observer {
            // Failed results are dropped, leaving the list as it was.
            if (it.isSuccessful) showSubmissions(it.get())
        })
        // Before the contest starts, nothing loads; an empty state shows the start date instead.
        if (contestActivity?.isStarted == true) {
            requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).let {
                it.setLoading(true, null)
                viewModel.loadSubmissions()
            }
            // The button stays hidden unless isTopStarted is exactly false, so a missing
            // contestActivity also hides it.
            requireView().findViewById<Button>(R.id.buttonContribute).visibility = if (contestActivity?.isTopStarted != false) View.GONE else View.VISIBLE
        } else {
            showEmptyState(getString(R.string.contest_empty_view_submission_title), viewModel.contest.getDate(viewModel.contest.dateTimeStart))
        }
    }

    override fun onContentRefreshed() {
        // Flags and items are cleared before loading, so the next page counts as the first and
        // headers are chosen again.
        sectionHeaderAdded = false
        supportedHeaderAdded = false
        adapter.items.clear()
        adapter.notifyDataSetChanged()
        viewModel.loadSubmissions()
    }

    companion object {
        fun newInstance(): Fragment = ContestSubmissionsFragment().apply {
            arguments = Bundle()
        }
    }
}
