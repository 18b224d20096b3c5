/*
 * Base for the contest tab fragments, which share one ContestViewModel and keep their lists in
 * step with the host ContestActivity's collapsing header. While a tab is resumed, its scroll
 * listener sends each scroll delta and offset to contestActivity.onOffsetChanged. Tabs that are
 * not resumed receive offsets through onScrolled, copy that movement and store the last offset in
 * pendingScrollOffset. onResume later uses that offset to line the tab up. The listener is added
 * in onResume and removed in onPause and onDestroyView, and document changes are passed on to the
 * subclass adapter.
 */
package app.contest

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.support.ViewUtils
import app.upload.BaseFragment
import app.viewmodel.getSharedViewModel
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.contest.ContestActivity
import kotlinx.android.synthetic.main.fragment_contest.*
import java.util.Date

abstract class BaseContestFragment : BaseFragment(), ContestActivity.ContestListener {

    val viewModel by lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel(ContestViewModel::class, null, null) }
    abstract val adapter: DocumentListAdapter

    /**
     * Last offset received through onScrolled; onResume reads it to align this list with the tab
     * that was visible.
     */
    private var pendingScrollOffset = 0
    private var isResumed = false
    // Header height scales with the screen width in a 288:412 ratio
    val headerHeight by lazy {
        // Integer math: a 1080 px wide screen gives 1080 * 288 / 412 = 754 px.
        ViewUtils.screenWidth(requireContext()) * 288 / 412
    }
    /**
     * Latest vertical offset of this list, refreshed in onPause, onResume and the scroll listener.
     */
    var scrollOffset = 0
    /**
     * Cast on first access and cached by the lazy delegate.
     */
    val contestActivity by lazy { activity as ContestActivity? }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contest, container, false)
    }

    override fun onDestroyView() {
        recyclerView?.removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
        // Taken before the listener is removed, so it holds the position at the moment the tab was
        // hidden.
        scrollOffset = recyclerView.computeVerticalScrollOffset()
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        scrollOffset = recyclerView.computeVerticalScrollOffset()
        // Realigns only when this list is past the collapse threshold and the pending offset is
        // below headerHeight + 50dp. Example with headerHeight 754 and 50dp = 150 px: the
        // threshold is 604; a current offset of 900 with pending 700 (under 904) scrolls by -200
        // and lands at 700.
        if (recyclerView.computeVerticalScrollOffset() > headerHeight - ViewUtils.dpToPixelSystem(50) && pendingScrollOffset < headerHeight + ViewUtils.dpToPixelSystem(50)) {
            recyclerView.scrollBy(0, pendingScrollOffset - recyclerView.computeVerticalScrollOffset())
        }
        // A delta of 0 lets the activity place the header for this tab's offset without treating
        // it as movement.
        contestActivity?.onOffsetChanged(0, scrollOffset)
        // Added only while resumed, so only the visible tab drives the header.
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pushes the empty-state content below the header with a further 150dp gap.
        layoutEmptyView.setPaddingRelative(0, headerHeight + ViewUtils.dpToPixelSystem(150), 0, 0)
    }

    override fun onScrolled(dy: Int, offset: Int) {
        // The resumed tab is scrolled by the user, so only hidden tabs copy the movement.
        if (!isResumed) {
            val maxOffset = headerHeight - ViewUtils.dpToPixelSystem(50)
            when {
                // Forward scrolls are applied only while the result stays within maxOffset, that
                // is, while the header is still collapsing.
                dy > 0 && recyclerView.computeVerticalScrollOffset() + dy <= maxOffset -> {
                    val maxScrolling = maxOffset - scrollOffset
                    val actualOffset = Math.min(maxScrolling, dy)

                    recyclerView.scrollBy(0, dy)
                }
                dy < 0 -> {
                    recyclerView.scrollBy(0, dy)
                }
            }
            // Past the threshold, the list snaps straight to the reported offset as long as that
            // offset is below headerHeight + 50dp.
            recyclerView.let { view ->
                if (view.computeVerticalScrollOffset() > maxOffset && offset < headerHeight + ViewUtils.dpToPixelSystem(50)) {
                    view.scrollBy(0, offset - view.computeVerticalScrollOffset())
                }
            }
        }
        // Stored in every case so onResume has the latest value.
        pendingScrollOffset = offset
    }

    override fun onDocumentRemoved(document: Document) {
        adapter.removeDocument(document)
    }

    override fun onDocumentChanged(document: Document) {
        adapter.updateDocument(document)
    }

    /**
     * When date is null, dateEmpty keeps whatever text it already had.
     */
    protected fun showEmptyState(title: String, date: Date?) {
        titleEmpty.text = title
        date?.let {
            dateEmpty.text = DateFormat.getMediumDateFormat(requireContext()).format(it)
        }
        recyclerView.visibility = View.GONE
        layoutEmptyView.visibility = View.VISIBLE
    }

    fun onItemClicked(click: ItemClick) {
        // Clicks without a payload are ignored.
        click.payload?.let {
            contestActivity?.configureShareHandler(it)
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Reads the absolute offset rather than adding up dy values.
            scrollOffset = recyclerView.computeVerticalScrollOffset()
            contestActivity?.onOffsetChanged(dy, scrollOffset)
        }
    }
}
