/*
 * Runs the Discover screen: a paged list of documents with a suggestion header whose image opens a
 * map search. Pages are requested through the view model's search with the last received result
 * id. Results arrive in onSuccess (a ConversationView callback, while the view observes
 * resultsData), which packs documents three per DocumentContainer and refreshes the adapter.
 * Opening a document hands the handler the flattened document list starting at the clicked one.
 * The app bar listener, insets listener and PlayerController listener are added and removed with
 * the view and start/stop lifecycles.
 */
package app.holders

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.NetworkError
import com.talberex.common.models.SearchResult
import com.talberex.common.models.Suggestion
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.DocumentViewHolder
import com.talberex.common.views.InfiniteRecyclerView
import com.talberex.search.SearchActivity
import com.talberex.search.SearchMapActivity
import app.api.SearchRepository.SearchQuery
import app.di.withContext
import app.document.detail.DocumentHandler
import app.support.AnalyticsTracker
import app.support.FormatUtils
import app.support.PlayerController
import app.support.dpToPx
import app.support.styleSnackbar
import app.upload.BaseFragment
import app.upload.ConversationView
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

class DiscoverFragment : BaseFragment(), ConversationView<SearchResult>, PlayerController.PlaybackListener {

    /**
     * Options menu participation is enabled before any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    private val viewModel: ExplorerViewModel by viewModel()
    /**
     * Id of the last document in the most recent page; it is passed to search() as the cursor and
     * becomes null once a page comes back empty.
     */
    private var lastResultId: String? = null
    /**
     * Lazy, so the adapter survives view recreation and keeps its items across onDestroyView and
     * onViewCreated.
     */
    private val adapter by lazy {
        SuggestionAdapter(
                suggestionClick = this::openSuggestionMap,
                suggestionSelected = this::bindSuggestion,
                callback = this::openDocument)
    }

    /**
     * Finds the clicked document's position in the three-per-container layout and builds the list
     * the detail screen can page through.
     */
    private fun openDocument(handler: DocumentHandler) {
        AnalyticsTracker.logEvent("Clicked", "Discover - Open Doc")

        // Matched by id, so an updated copy of the document still finds its slot.
        val id = handler.document.id
        val containerIndex =
            adapter.items.indexOfFirst {
                it.document1.id == id || it.document2?.id == id || it.document3?.id == id
            }

        // Index of the clicked document among all documents, three per container
        val selectedIndex =
            if (containerIndex == -1) -1 else {
                val container = adapter.items[containerIndex]
                when {
                    container.document3?.id == id -> containerIndex * 3 + 2
                    container.document2?.id == id -> containerIndex * 3 + 1
                    else -> containerIndex * 3
                }
            }

        // Example: clicked document2 of container 1 gives containerIndex 1 and selectedIndex 4;
        // dropping one container and then 4 - 3 = 1 document leaves a list that starts at the
        // clicked document. When not found, both indices coerce to 0 and the whole list is passed.
        handler.documents =
            adapter.items
                    .drop(containerIndex.coerceAtLeast(0))
                    .flatMap { listOfNotNull(it.document1, it.document2, it.document3) }
                    .drop(selectedIndex.coerceAtLeast(0) - containerIndex.coerceAtLeast(0) * 3)
        // The detail screen gets the current search query as its source.
        handler.source = viewModel.getSearchQuery()
        handler.openDocument(requireActivity(), this)
    }

    companion object {
        fun create(): DiscoverFragment {
            return DiscoverFragment()
        }
    }

    /*
     * Size of each document card
     */
    private val cardWidth by lazy {
        ((resources.displayMetrics.widthPixels - requireContext().dpToPx(16)) * .66).roundToInt()
    }

    /**
     * Opens the map search, seeded from the suggestion only when it has both coordinates.
     */
    private fun openSuggestionMap(suggestion: Suggestion) {
        AnalyticsTracker.logEvent("Clicked", "Discover_Open_Template")
        val intent: Intent =
            when {
                // Categories and types are sent as comma-joined strings, and zoom falls back to
                // 10.0 when the suggestion has none.
                suggestion.latitude != null && suggestion.longitude != null -> {
                    SearchMapActivity.createIntent(
                            requireContext(),
                            searchQuery =
                                SearchQuery(
                                        searchText = suggestion.search,
                                        categs = suggestion.categories.joinToString(","),
                                        type = suggestion.types.joinToString(","),
                                        latitude = suggestion.latitude,
                                        longitude = suggestion.longitude),
                            zoomLevel = suggestion.zoom ?: 10.0
                    )
                }
                else -> {
                    // Without a full coordinate pair the map opens with no query at all.
                    SearchMapActivity.createIntent(
                            requireContext())
                }
            }
        startActivity(intent)
    }

    private fun bindSuggestion(h: Suggestion) {
        // Uses the suggestion's own image, otherwise a 640x444 static map of its location; when
        // both are null no image is loaded but the click handler is still set.
        val url = h.image ?: FormatUtils.buildStaticMapUrl(h.latitude, h.longitude, 640, 444, h.zoom, 0, 0, true)
        if (url != null) {
            withContext(requireContext())
                .load(url)
                .skipMemoryCache(true)
                .transform(CenterCrop())
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The request can finish after the fragment is detached, and requireView
                        // would then throw.
                        if (isAdded) {
                            requireView().findViewById<ImageView>(R.id.headerImage).setPaddingRelative(0, 0, 0, 0)
                        }
                        // Returning false lets Glide still put the drawable into the target.
                        return false
                    }

                    // Returning false on failure leaves Glide's normal error handling in place.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ) = false
                })
                .into(requireView().findViewById<ImageView>(R.id.headerImage))
        }

        requireView().findViewById<ImageView>(R.id.headerImage)
                .setOnClickListener {
                    openSuggestionMap(h)
                }
    }

    /**
     * Fills the last container's empty slots before starting a new one. Example: 5 documents into
     * an empty list give [d1,d2,d3],[d4,d5]; a next page of 2 puts d6 into document3 and starts a
     * new container with d7.
     */
    private fun appendResults(list: List<Document>) {
        list.forEach { doc ->
            if (adapter.items.isEmpty() || adapter.items.last().document3 != null) {
                adapter.items += DocumentContainer(doc)
            } else {
                val last = adapter.items.last()
                if (last.document2 == null) {
                    adapter.items[adapter.items.lastIndex] = last.copy(document2 = doc)
                } else {
                    adapter.items[adapter.items.lastIndex] = last.copy(document3 = doc)
                }
            }
        }
    }

    private val pageSize = 20

    private fun search() {
        viewModel.search(lastResultId, pageSize)
    }

    /**
     * Handles each page: shows the list, records the query id, and binds the header only the first
     * time suggestions arrive.
     */
    override fun onSuccess(result: SearchResult) {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.INVISIBLE
        requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        viewModel.setSearchQuery(result.id)

        if (adapter.suggestions.isEmpty()) {
            adapter.addSuggestions(result.suggestions)
            result.suggestions.getOrNull(0)?.let(this::bindSuggestion)
        }

        // Read before the empty check, so an empty page clears the cursor.
        lastResultId = result.results.lastOrNull()?.id
        // A non-empty page keeps infinite scroll loading from the new cursor; an empty page stops
        // it and hides the footer.
        if (result.results.isNotEmpty()) {
            appendResults(result.results)
            requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView)
                    .addUrls(ArrayList())
            requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView)
                    .setLoading(true, lastResultId)
        } else {
            requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView)
                    .setLoading(false, lastResultId)
            adapter.showFooter = false
        }

        // One full refresh covers both appended rows and the footer change.
        adapter.notifyDataSetChanged()
    }

    /**
     * Shares the search bar as the "search" transition element with the search screen.
     */
    fun openSearch() {
        startActivity(
                Intent(requireContext(), SearchActivity::class.java),
                ActivityOptions.makeSceneTransitionAnimation(
                        activity,
                        requireView().findViewById<TextView>(R.id.searchBar),
                        "search").toBundle())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // Loads the next page when 6 items or fewer remain past the visible ones; cards are 1.15
        // times as tall as they are wide.
        recyclerView.initInfiniteScroll(
                visibleThreshold = 6,
                pageOffset = 3,
                width = cardWidth,
                height = (cardWidth * 1.15).toInt()) {
            search()
        }
        recyclerView.addAutoPlayListener { }

        requireView().findViewById<TextView>(R.id.searchBar).setOnClickListener {
            openSearch()
        }

        // Pushes the toolbar below the status bar by the top system inset; its layout params must
        // be CoordinatorLayout.LayoutParams or the cast throws.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnApplyWindowInsetsListener { _, insets ->
            val topCorrection = insets.systemWindowInsetTop

            requireView()
                    .findViewById<Toolbar>(R.id.toolbar)
                    .updateLayoutParams { (this as CoordinatorLayout.LayoutParams).topMargin = topCorrection }

            insets
        }

        // Removed again in onDestroyView, because the listener calls requireView.
        requireView().findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(appBarOffsetListener)
        observe(viewModel.resultsData)
    }

    override fun onDestroyView() {
        // Safe-called since the view may already be gone at this point.
        view?.findViewById<AppBarLayout>(R.id.appBar)?.removeOnOffsetChangedListener(appBarOffsetListener)
        super.onDestroyView()
    }

    override fun getScreenName(): String = "Discover"

    /**
     * Updates the stored document, then rebinds its card only if its holder is currently laid out,
     * keeping the card's existing states.
     */
    override fun onDocumentSelected(document: Document) {
        adapter.updateDocument(document)
        adapter.findPosition(document)?.let { position ->
            val view =
                requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView)
                        .findViewHolderForAdapterPosition(position)
                        as? DocumentViewHolder
            view?.documentItemView?.let {
                it.bind(document, ImageUrls.imageUrlForDocument(document, cardWidth, ImageUrls.ImageSize.SMALL), cardWidth, it.states.toList())
            }
        }
    }

    /**
     * Fades the backdrop overlay as the app bar collapses, e.g. offset -150 of a 300 range gives
     * alpha 0.5; fully expanded gives 0.
     */
    private val appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { layout, offset ->
        val alpha = offset.absoluteValue.toFloat() / layout.totalScrollRange.toFloat()
        requireView().findViewById<View>(R.id.backdropOverlay).alpha = alpha
    }

    override fun onResume() {
        super.onResume()
        // Autoplay is paused and resumed with the fragment's visibility.
        view?.findViewById<InfiniteRecyclerView>(R.id.recyclerView)?.resumeAutoPlay()
    }

    override fun onPause() {
        super<BaseFragment>.onPause()
        view?.findViewById<InfiniteRecyclerView>(R.id.recyclerView)?.pauseAutoPlay()
    }

    /**
     * Shows the list again with the footer hidden; the snackbar's retry calls viewModel.search()
     * with no arguments.
     */
    override fun onError(error: NetworkError) {
        requireView().findViewById<ProgressBar>(R.id.loading).visibility = View.INVISIBLE
        requireView().findViewById<InfiniteRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

        adapter.showFooter = false
        adapter.notifyDataSetChanged()

        Snackbar.make(
                requireView().findViewById(R.id.recyclerView),
                error.defaultErrorMessage(),
                Snackbar.LENGTH_LONG)
                .setAction(R.string.error_button) { viewModel.search() }
                .styleSnackbar()
                .show()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the removal in onStop so playback callbacks only reach a started fragment.
        PlayerController.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        PlayerController.removeListener(this)
    }

    fun onVideoEnded() = Unit
    override fun onVideoRendered(playerReady: Boolean) = Unit
    override fun onSavePosition(timeMillis: Long, id: String?) = Unit
}
