/*
 * Shows a contest's top documents in a two-column grid, filled from the view model's top stream
 * with no headers or paging. Each successful result replaces the adapter's whole list, and clicks
 * go to onItemClicked. Fetching happens only once the activity reports that the top phase has
 * started. Before that, an empty state shows the top date.
 */
package app.contest

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import app.support.ViewUtils
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.views.InfiniteRecyclerView

class ContestTopFragment : BaseContestFragment() {
    override fun getScreenName() = "Contest Top"

    /**
     * Created with the fragment itself rather than lazily; its span sizes drive the grid lookup
     * set in onViewCreated.
     */
    override val adapter = ContestListAdapter { onItemClicked(it) }

    private val layoutManager by lazy {
        GridLayoutManager(requireContext(), 2)
    }

    private fun showDocuments(document: Document) {
        val items = mutableListOf<ListItem>()
        document.childs.forEach { item ->
            items.add(ListItem.DocumentItem(item))
        }
        // Clearing before addAll replaces the list instead of appending to it, so a repeated
        // emission never duplicates documents.
        adapter.items.clear()
        adapter.items.addAll(items)
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = adapter.getSpanSize(position)
        }
        requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).let {
            it.layoutManager = layoutManager
            it.adapter = adapter
        }
        requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).run {
            setPaddingRelative(ViewUtils.dpToPixelSystem(10), headerHeight + ViewUtils.dpToPixelSystem(50) + ViewUtils.dpToPixelSystem(20), ViewUtils.dpToPixelSystem(10), ViewUtils.dpToPixelSystem(60))
        }
        viewModel.getTop().observe(viewLifecycleOwner, Observer {
            // Unsuccessful results leave the current list in place.
            if (it.isSuccessful) showDocuments(it.get())
        })
        if (contestActivity?.isTopStarted == true) {
            viewModel.fetchTop()
        } else {
            showEmptyState(getString(R.string.contest_empty_view_top_title), viewModel.contest.getDate(viewModel.contest.dateTimeTop))
        }
    }

    override fun onContentRefreshed() {
        adapter.items.clear()
        adapter.notifyDataSetChanged()
        // The list is emptied even when the top phase has not started; in that case nothing is
        // fetched to refill it.
        if (contestActivity?.isTopStarted == true) viewModel.fetchTop()
    }

    companion object {
        fun newInstance(): Fragment = ContestTopFragment().apply {
            arguments = Bundle()
        }
    }
}
