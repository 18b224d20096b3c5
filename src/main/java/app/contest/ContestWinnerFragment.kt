/*
 * Shows the podium documents of an ended contest. onViewCreated sets up a one-column grid whose
 * span lookup defers to the adapter, pads the list below the header and observes the view model's
 * podium data. If ContestActivity reports the contest as ended, it calls fetchPodium; otherwise it
 * shows the empty state with the contest end date. A successful podium response replaces the whole
 * adapter list with the document's children.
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
import com.talberex.common.models.ResponseWrapper
import kotlinx.android.synthetic.main.fragment_contest.*

class ContestWinnerFragment : BaseContestFragment() {

    // Clicks go to the base onItemClicked, which gives any payload to the activity's share
    // handler.
    override val adapter = WinnerDocumentAdapter {
        onItemClicked(it)
    }
    private val layoutManager by lazy {
        // One span, so every item fills a full row.
        GridLayoutManager(requireContext(), 1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter.getSpanSize(position)
            }
        }
        recyclerView.apply {
            layoutManager = this@ContestWinnerFragment.layoutManager
            adapter = this@ContestWinnerFragment.adapter
            // Top padding clears the header plus 50dp and a further 20dp; bottom padding is 60dp.
            setPaddingRelative(ViewUtils.dpToPixelSystem(10), headerHeight + ViewUtils.dpToPixelSystem(50) + ViewUtils.dpToPixelSystem(20), ViewUtils.dpToPixelSystem(10), ViewUtils.dpToPixelSystem(60))
        }

        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.getPodium().observe(
            viewLifecycleOwner,
            Observer<ResponseWrapper<Document>> {
                // Failed responses leave the list unchanged.
                if (it.isSuccessful) {
                    addChildDocuments(it.get())
                }
            })

        // A null activity makes the comparison false, so the empty state is shown.
        if (contestActivity?.isEnded() == true) {
            viewModel.fetchPodium()
        } else {
            showEmptyState(getString(R.string.contest_empty_view_winner_title), viewModel.contest.getDate(viewModel.contest.dateTimeEnd))
        }
    }

    private fun addChildDocuments(document: Document) {
        val items = arrayListOf<ListItem>()
        // A null childs list produces an empty list, which clears the adapter.
        document.childs?.forEachIndexed { index, document ->
            items.add(ListItem.DocumentItem(document))
        }
        // The list is replaced whole, so notifyDataSetChanged is used instead of item-level
        // notifications.
        adapter.items.clear()
        adapter.items.addAll(items)
        adapter.notifyDataSetChanged()
    }

    override fun getScreenName() = "Contest Winner"

    companion object {
        fun newInstance(): Fragment {
            // Given an empty argument bundle.
            return ContestWinnerFragment().apply {
                this.arguments = Bundle()
            }
        }
    }

}
