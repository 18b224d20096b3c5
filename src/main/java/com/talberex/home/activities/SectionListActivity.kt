/*
 * Shows the documents of one section in a vertical list and loads further pages as the user
 * scrolls. The section comes in as an intent extra. If it already holds documents they are shown
 * at once; otherwise the first page is requested from the view model, whose sections stream
 * reports to onSuccess or onError through observe. Each page sets lastDocumentId, the cursor for
 * the next request. Tapping an item opens it along with the documents from that item onward.
 */
package com.talberex.home.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.document.detail.DocumentHandler
import app.home.HomeViewModel
import app.home.SectionAdapter
import app.support.AnalyticsTracker
import app.support.dpToPx
import app.support.styleSnackbar
import app.upload.BaseActivity
import app.upload.ConversationView
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.NetworkError
import com.talberex.common.models.Section
import com.talberex.common.network.ImageUrls
import com.talberex.common.network.ImageUrls.ImageSize
import kotlinx.android.synthetic.main.activity_section_list.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.max

class SectionListActivity : BaseActivity(), ConversationView<Section> {

    private val viewModel: HomeViewModel by viewModel()

    private val adapter by lazy { SectionAdapter { bindItem(it) } }

    /**
     * Screen width less 16 dp. For example, 1080 px less 42 px gives 1038, and the item height
     * passed below is 1038 × 1.15, truncated to 1193.
     */
    private val itemWidth by lazy {
        val width = resources.displayMetrics.widthPixels - dpToPx(16)
        width
    }

    private lateinit var section: Section

    private val pageSize = 20

    /**
     * Null means no page has been shown yet, so the request starts from the beginning.
     */
    private var lastDocumentId: String? = null

    override fun getScreenName() = "Section_View_All"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extraSection = intent.extras?.getParcelable<Section>("section")
        // Without the extra there is no section id to fetch, so the activity finishes before
        // inflating its layout and leaves section uninitialized.
        if(extraSection == null) {
            finishWithError()
            return
        }
        section = extraSection
        setContentView(R.layout.activity_section_list)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = adapter
        // Each scroll trigger requests the next page with the current cursor.
        recyclerView.initInfiniteScroll(
            14,
            3,
            itemWidth,
            (itemWidth * 1.15).toInt(),
        ) { fetchSection() }
        loading.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        var documents = section.documents
        if(!documents.isNullOrEmpty()) {
            onSuccess(section)
        } else {
            fetchSection()
        }
        observe(viewModel.sections)
    }

    /**
     * Image URLs use the same itemWidth as the layout, so the preloaded images match what the list
     * displays.
     */
    override fun onSuccess(result: Section) {
        section = result
        title = section.title
        val docs = result.documents
        if(docs != null) {
            // Preload
            val urls = docs.map {
                ImageUrls.imageUrlForDocument(it, itemWidth, ImageSize.LARGE)
            }
            recyclerView.addUrls(urls.toMutableList())
            // Populate
            lastDocumentId = docs.lastOrNull()?.id
            recyclerView.submitItems(docs, lastDocumentId)
        }
    }

    override fun onError(error: NetworkError) {
        loading.visibility = View.INVISIBLE
        recyclerView.visibility = View.VISIBLE
        adapter.setLoading(false)
        adapter.refresh()
        // The retry snackbar appears only when nothing is listed; a failed later page only clears
        // the loading state.
        if(adapter.getDocuments().isEmpty()) {
            Snackbar.make(recyclerView, error.defaultErrorMessage(), Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.error_button) { fetchSection() }
                .styleSnackbar()
                .show()
            AnalyticsTracker.logEvent("Clicked", "Error_50x_Close")
        }
    }

    private fun fetchSection() {
        viewModel.getSection(section.id, lastDocumentId, pageSize)
    }

    private fun bindItem(handler: DocumentHandler) {
        handler.transitionEnabled = false
        handler.source = section.id
        // If the tapped document is not found, index is -1 and max clamps it to 0, so the whole
        // list is passed on.
        val index = adapter.getDocuments().indexOfFirst { it.id == handler.document.id }
        handler.documents = adapter.getDocuments().drop(max(0, index))
        handler.openDocument(this)
    }

    companion object {

        fun createIntent(context: Context, section: Section): Intent {
            val intent = Intent(context, SectionListActivity::class.java)
            // The key must match the one read in onCreate.
            intent.putExtra("section", section)
            return intent
        }

    }

}
