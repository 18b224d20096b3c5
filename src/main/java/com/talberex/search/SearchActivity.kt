/*
 * Runs a search screen that switches between an autocomplete panel of term, place and user
 * suggestions and a two-column, paged grid of document results, with a filters screen and a map
 * view reachable from the results. Typing more than two characters asks the view model for
 * autocomplete, and its LiveData answer rebuilds the suggestion views. Submitting a query runs a
 * search whose outcome arrives through onSuccess or onError, the ConversationView callbacks.
 * Search parameters live in searchViewModel.searchParams and are written by the launch extras in
 * onCreate, by the filters result in onActivityResult and by runSearch, so the grid, the filter
 * badge and the map intent all read the same state. Launch extras pick the starting mode:
 * preloaded documents, an immediate search, or autocomplete with the keyboard raised.
 */
package com.talberex.search

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import app.api.SearchRepository
import app.upload.BaseActivity
import app.upload.ConversationView
import com.google.android.material.snackbar.Snackbar
import com.mapbox.mapboxsdk.geometry.LatLng
import com.talberex.R
import com.talberex.common.models.AutoComplete
import com.talberex.common.models.AutoCompleteResult
import com.talberex.common.models.Coordinates
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.models.MapItem
import com.talberex.common.models.NetworkError
import com.talberex.common.models.SearchResult
import com.talberex.common.models.User
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.SignInRequiredDialog
import com.talberex.user.views.ProfileActivity
import com.talberex.user.views.SignInActivity
import config.ConfigStore
import app.di.withContext
import app.document.detail.DocumentHandler
import app.di.ImageOptions
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.android.synthetic.main.item_search_popular_people.view.*
import kotlinx.android.synthetic.main.item_search_suggestion.view.*
import kotlinx.android.synthetic.main.item_section.view.*
import app.adapters.PersonAdapter
import search.ResultAdapter
import search.SearchViewModel
import app.support.AnalyticsTracker
import app.support.SimpleTextWatcher
import app.support.styleSnackbar
import app.support.hideKeyboard
import app.support.observeNonNull
import app.support.showKeyboard
import app.support.dp

/**
 * Implements ConversationView<SearchResult> so search outcomes land in onSuccess and onError.
 * Implements SignInListener so the sign-in dialog raised by toggleFollow can call back into
 * onSignIn.
 */
@SuppressLint("Registered")
class SearchActivity : BaseActivity(), ConversationView<SearchResult>, SignInRequiredDialog.SignInListener {

    /**
     * LazyThreadSafetyMode.NONE skips synchronization, so this property must only be first read
     * from one thread, here the UI thread.
     */
    val searchViewModel: SearchViewModel by lazy(LazyThreadSafetyMode.NONE, ActivityViewModelLazy(this, null, null))
    private val dataSource: ConfigStore by lazy(LazyThreadSafetyMode.NONE, KoinSingletonProvider(this, null, null))
    /**
     * Tapping a result item hands its DocumentHandler to openDocument.
     */
    private val resultAdapter by lazy { ResultAdapter { openDocument(it) } }
    /**
     * Page size passed to refreshSearch for every page the infinite scroll requests.
     */
    private val pageSize = 20

    /**
     * Built on first use with the signed-in user id read from dataSource. Its row callbacks open a
     * profile or toggle following for that user.
     */
    private val userAdapter by lazy {
        PersonAdapter(dataSource.getUserId(),
                { openProfile(it) },
                { userId, subscribed -> toggleFollow(userId, subscribed) })
    }

    override fun getScreenName() = "AutoComplete_Open"

    /**
     * Keeps result.id as searchViewModel.query, which openDocument later stamps on opened
     * documents as their source. The id of the last result is passed along with the items, and the
     * grid gets the medium-size image URL of every result.
     */
    override fun onSuccess(result: SearchResult) {
        searchViewModel.query = result.id
        resultAdapter.searchResultCount = result.nbResult
        recyclerView.submitItems(result.results, result.results.lastOrNull()?.id)
        val urls = mutableListOf<String>()
        result.results.mapTo(urls) { ImageUrls.imageUrlForDocument(it, ImageUrls.ImageSize.MEDIUM) }
        recyclerView.addUrls(urls)
        resultAdapter.notifyDataSetChanged()
        resetSearch.visibility = View.VISIBLE
        AnalyticsTracker.logEvent("Clicked", "Result_List")
        hideKeyboard(editSearch)
        // take(20).isNotEmpty() is true exactly when at least one loaded item has coordinates, so
        // a single geolocated document is enough to show the map button.
        val mapItems = resultAdapter.items.filter { it.hasCoordinates() }
        if (mapItems.take(20).isNotEmpty()) {
            buttonMap.visibility = View.VISIBLE
            // Each onSuccess installs a new listener that replaces the previous one, so the map
            // always reflects the latest text and filters.
            buttonMap.setOnClickListener {
                // Converts up to 100 geolocated items, replacing a null title with an empty string
                // and a null type with PHOTO.
                val mapItems = resultAdapter.items
                        .filter { it.hasCoordinates() }
                        .take(100)
                        .map { MapItem(it.id, it.title
                                ?: "", it.gpsLongitude!!, it.gpsLatitude!!, it.user.id, it.user.displayName, it.type
                                ?: DocumentType.PHOTO.name, it.categoryId) }
                // The map screen gets a fresh SearchQuery made from the edit text plus the current
                // category and type filters.
                val query = editSearch.text.toString()
                val categs = searchViewModel.searchParams.categs
                val type = searchViewModel.searchParams.type
                val sQuery = SearchRepository.SearchQuery(searchText = query, categs = categs, type = type)
                startActivity(SearchMapActivity.createIntent(applicationContext, searchQuery = sQuery))
                AnalyticsTracker.logEvent("Clicked", "Result_List_To_MapView")
            }
        } else {
            buttonMap.visibility = View.GONE
        }
    }

    /**
     * The reason is not used; every sign-in request opens SignInActivity under REQUEST_SIGN_IN.
     */
    override fun onSignIn(reason: SignInRequiredDialog.SignInReason?) {
        startActivityForResult(SignInActivity.createIntent(applicationContext, true), REQUEST_SIGN_IN)
    }

    /**
     * Turns the result footer off and redraws, then reports the network error in a styled short
     * Snackbar anchored to the grid.
     */
    override fun onError(error: NetworkError) {
        resultAdapter.showFooter = false
        resultAdapter.notifyDataSetChanged()
        Snackbar.make(recyclerView, error.defaultErrorMessage(), Snackbar.LENGTH_SHORT)
                .styleSnackbar()
                .show()
    }

    /**
     * Handles only the filters screen, launched with request code 42. Any other code, including
     * REQUEST_SIGN_IN, goes only to super. The three !! throw if a RESULT_OK reply lacks one of
     * the arrays.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 42 && resultCode == Activity.RESULT_OK && data != null) {
            val categories = data.getStringArrayExtra("extra_categories")!!
            val types = data.getStringArrayExtra("extra_types")!!
            val places = data.getStringArrayExtra("extra_places")!!
            // Each array becomes one comma-joined string, or null when empty, meaning that filter
            // is off. For example, ["a","b"] gives "a,b" and [] gives null.
            searchViewModel.searchParams.categs = if (categories.isNotEmpty()) categories.joinToString(",") else null
            searchViewModel.searchParams.type = if (types.isNotEmpty()) types.joinToString(",") else null
            searchViewModel.searchParams.placeId = if (places.isNotEmpty()) places.joinToString(",") else null
            // The badge shows when any of the three filters is set.
            activeFilters.visibility = if (searchViewModel.searchParams.categs == null && searchViewModel.searchParams.placeId == null && searchViewModel.searchParams.type == null) View.GONE else View.VISIBLE
            // The reset button follows the badge here, and showAutoComplete later sets it again
            // from the text length.
            resetSearch.visibility = if (activeFilters.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            runSearch(editSearch.text.toString())
        }
    }

    /**
     * Shows the suggestion placeholder and hides the grid. Typing and clearSearch call this to
     * return to autocomplete mode.
     */
    private fun showEmptyState() {
        scrollPlaceHolder.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * Drops the old items and reattaches resultAdapter before new results arrive, so the grid
     * never mixes two searches.
     */
    fun showResults() {
        resultAdapter.items.clear()
        resultAdapter.showFooter = true
        recyclerView.adapter = resultAdapter
        recyclerView.visibility = View.VISIBLE
        scrollPlaceHolder.visibility = View.GONE
        hideKeyboard(editSearch)
    }

    /**
     * Adds a header and one avatar row per user. The header reads "popular" while the search box
     * is empty. A suggestion with a null id gets an empty-string User for its image URL.
     */
    private fun addUserSuggestions(list: List<AutoCompleteResult>) {
        val sectionView = LayoutInflater.from(applicationContext)
                .inflate(R.layout.item_section, suggestionWrapper, false)
        sectionView.sectionTitle.text = getString(R.string.search_autocomplete_section_users)
        sectionView.sectionTitle.text = if (editSearch.length() > 0) getString(R.string.search_autocomplete_section_users) else getString(R.string.search_autocomplete_section_users_popular)
        sectionView.sectionButton.visibility = View.GONE
        // The inflated view's params were generated by suggestionWrapper, because it was passed as
        // root with attachToRoot false. The cast therefore depends on that container's type.
        val lp = sectionView.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = 16.dp
        sectionView.layoutParams = lp
        suggestionWrapper.addView(sectionView)
        for (suggestion in list) {
            val suggestionView = LayoutInflater.from(applicationContext)
                    .inflate(R.layout.item_search_popular_people, suggestionWrapper, false)
            withContext(applicationContext)
                    .load(ImageUrls.userImageUrl(User(suggestion.id
                            ?: ""), ImageUrls.ImageSize.XSMALL))
                    .circleCrop()
                    .transition(ImageOptions.defaultOptions())
                    .into(suggestionView.userImage)
            suggestionView.personName.text = suggestion.title
            suggestionView.personDescription.text = suggestion.description
            // Rows without a description collapse that line instead of leaving a blank gap.
            suggestionView.personDescription.visibility=if(suggestion.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            suggestionView.setOnClickListener(AutoCompleteUserClickListener(suggestion, this@SearchActivity))
            suggestionWrapper.addView(suggestionView)
        }
    }

    /**
     * Same header logic as the user section. Each place is a text row with a leading marker icon,
     * and its click goes to AutoCompletePlaceClickListener.
     */
    private fun addPlaceSuggestions(list: List<AutoCompleteResult>) {
        val sectionView = LayoutInflater.from(applicationContext)
                .inflate(R.layout.item_section, suggestionWrapper, false)
        sectionView.sectionTitle.text =
                getString(if (editSearch.length() > 0) R.string.search_autocomplete_section_places else R.string.search_autocomplete_section_places_popular)
        sectionView.sectionButton.visibility = View.GONE
        val lp = sectionView.layoutParams as (ViewGroup.MarginLayoutParams)
        lp.topMargin = 16.dp
        sectionView.layoutParams = lp
        suggestionWrapper.addView(sectionView)
        for (suggestion in list) {
            val suggestionView = LayoutInflater.from(applicationContext)
                    .inflate(R.layout.item_search_suggestion, suggestionWrapper, false)
            suggestionView.textTerm.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    AppCompatResources.getDrawable(applicationContext, R.drawable.icn_marker_grey),
                    null, null, null)
            suggestionView.textTerm.text = suggestion.title
            suggestionView.setOnClickListener(AutoCompletePlaceClickListener(suggestion, this@SearchActivity))
            suggestionWrapper.addView(suggestionView)
        }
    }

    /**
     * Term rows reuse the suggestion layout. They differ from place rows by their icon, a 6 dp top
     * padding on the row and a 6 dp top margin on the separator.
     */
    private fun addTermSuggestions(list: List<AutoCompleteResult>) {
        val sectionView = LayoutInflater.from(applicationContext)
                .inflate(R.layout.item_section, suggestionWrapper, false)
        sectionView.sectionTitle.text = getString(if (editSearch.length() > 0) R.string.search_autocomplete_section_terms else R.string.search_autocomplete_section_terms_popular)
        sectionView.sectionButton.visibility = View.GONE
        val lp = sectionView.layoutParams as (ViewGroup.MarginLayoutParams)
        lp.topMargin = 16.dp
        sectionView.layoutParams = lp
        suggestionWrapper.addView(sectionView)
        for (suggestion in list) {
            val suggestionView = LayoutInflater.from(applicationContext)
                    .inflate(R.layout.item_search_suggestion, suggestionWrapper, false)
            suggestionView.textTerm.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    AppCompatResources.getDrawable(applicationContext, 2131231122),
                    null, null, null)
            suggestionView.textTerm.text = suggestion.title
            suggestionView.separator.layoutParams = (suggestionView.separator.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = 6.dp
            }

            suggestionView.setPaddingRelative(0, 6.dp ,0, 0)
            suggestionView.setOnClickListener(AutoCompleteTermClickListener(suggestion, this@SearchActivity))
            suggestionWrapper.addView(suggestionView)
        }
    }

    /**
     * While the grid is visible, back returns to the autocomplete panel. Screens opened with
     * preloaded documents have no panel to return to, so they finish instead.
     */
    override fun onBackPressed() {
        if (recyclerView.visibility == View.VISIBLE && !intent.hasExtra("extra_documents")) {
            clearSearch()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The order matters. The grid and its paging are wired before searchParams is set, and
     * searchParams is set before hasFilters and the first search read it. Observers are registered
     * after that first request, but LiveData still delivers the latest value once the activity
     * starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val layoutManager = GridLayoutManager(applicationContext, 2)
        // Lets the adapter decide, position by position, whether an item fills one of the two
        // columns or both.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = resultAdapter.getSpanSize(position)
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = resultAdapter
        // Each further page requested by the scroll calls refreshSearch with that page and
        // pageSize. The item height is 1.15 times the medium image width, so a width of 200 gives
        // 230.
        recyclerView.initInfiniteScroll(5, 1, ImageUrls.ImageSize.MEDIUM.width, (ImageUrls.ImageSize.MEDIUM.width * 1.15).toInt()) { page -> searchViewModel.refreshSearch(page, pageSize) }
        // With no query extra, the screen starts from an empty SearchQuery.
        searchViewModel.searchParams = intent.extras?.getParcelable("extra_search_query") ?: SearchRepository.SearchQuery()
        val preloadedDocuments = intent.extras?.getParcelableArrayList<Document>("extra_documents")
        val hasFilters = searchViewModel.searchParams.categs != null || searchViewModel.searchParams.placeId != null || searchViewModel.searchParams.type != null
        activeFilters.visibility = if (hasFilters) View.VISIBLE else View.GONE
        val displayAutoComplete: Boolean = intent.extras?.getBoolean("extra_display_autocomplete") ?: false
        // Autocomplete mode wins even when documents were preloaded. Without it, an empty or
        // missing document list falls through to a search or to the autocomplete panel.
        if (displayAutoComplete || preloadedDocuments.isNullOrEmpty()) {
            // Searches immediately when there is text or any filter, passing "" when the text is
            // null. Otherwise it shows the keyboard and fetches autocomplete for whatever text is
            // set.
            if (!displayAutoComplete && (searchViewModel.searchParams.searchText != null || hasFilters)) {
                editSearch.setText(searchViewModel.searchParams.searchText)
                editSearch.clearFocus()
                hideKeyboard(editSearch)
                val text = searchViewModel.searchParams.searchText ?: ""
                runSearch(text)
            } else {
                editSearch.setText(searchViewModel.searchParams.searchText)
                showKeyboard(window)
                editSearch.requestFocus()
                editSearch.isCursorVisible = true
                searchViewModel.fetchAutocomplete(editSearch.text.toString())
            }
        } else {
            showResults()
            // Preloaded documents are shown through the normal success path with a result count of
            // 0 and no suggestions.
            onSuccess(SearchResult(results = preloadedDocuments.toList(), suggestions = emptyList(), nbResult = 0))
        }

        // Request code 42 is the one onActivityResult checks for the filters reply.
        buttonFilters.setOnClickListener {
            AnalyticsTracker.logEvent("Clicked", "Search - Open Filters")
            startActivityForResult(FiltersActivity.createIntent(applicationContext,
                    searchViewModel.searchParams.categs,
                    searchViewModel.searchParams.placeId,
                    searchViewModel.searchParams.type), 42)
        }
        // The search key is accepted only with more than two characters. Returning false lets the
        // default editor handling run for shorter text or other actions.
        editSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && editSearch.text.length > 2) {
                hideKeyboard(editSearch)
                runSearch(editSearch.text.toString())
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Edits of three or more characters refresh autocomplete and switch back to the panel.
        // Shorter edits, including clearing the box, trigger nothing here, so clearSearch fetches
        // suggestions for "" itself.
        editSearch.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null && editable.length > 2) {
                    searchViewModel.fetchAutocomplete(editable.toString())
                    showEmptyState()
                }
            }
        })
        resetSearch.setOnClickListener { clearSearch() }
        // Failed autocomplete and user responses are dropped without any message.
        searchViewModel.getAutocompleteResults().observeNonNull(this, { response ->
            if (response.isSuccessful) showAutoComplete(response.get())
        })
        observe(searchViewModel.getSearchResult())
        searchViewModel.getUserResults().observeNonNull(this, { response ->
            if (response.isSuccessful) onUsersLoaded(response.get())
        })
        // The bottom gradient is shown while the soft keyboard covers more than 15% of the screen
        contentView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            contentView.getWindowVisibleDisplayFrame(r)
            val screenHeight = contentView.rootView.height
            // For example, a 2000 px root view whose visible frame ends at 1600 has a 400 px
            // keyboard, which is over 300 px, so the gradient shows.
            val keyboardHeight = screenHeight - r.bottom
            gradientBottom.visibility = if (keyboardHeight > screenHeight * 0.15) View.VISIBLE else View.GONE
        }
    }

    /**
     * The toolbar's up arrow finishes with any shared-element transition instead of navigating up.
     */
    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == android.R.id.home) {
        supportFinishAfterTransition()
        true
    } else super.onOptionsItemSelected(item)

    override fun onDocumentChanged(document: Document) = resultAdapter.replaceDocument(document)

    /**
     * Only the text changes. Categories, type and place carry over from the current parameters
     * before the first page is requested.
     */
    private fun runSearch(query: String) {
        searchViewModel.searchParams = searchViewModel.searchParams.copy(searchText = query,
                categs = searchViewModel.searchParams.categs,
                type = searchViewModel.searchParams.type,
                placeId = searchViewModel.searchParams.placeId)
        searchViewModel.refreshSearch()
        showResults()
    }

    /**
     * Resets the text and every filter, then fetches suggestions for the empty query so the panel
     * shows its popular sections.
     */
    private fun clearSearch() {
        editSearch.setText("")
        searchViewModel.searchParams.clear()
        searchViewModel.fetchAutocomplete("")
        showEmptyState()
        activeFilters.visibility = View.GONE
        resetSearch.visibility = View.GONE
    }

    /**
     * Stamps the handler with the current search id as its source before opening. An item not
     * found in the list gives index -1, raised to 0. The handler's documents are the items before
     * that index; tapping the fourth item passes items 0 to 2.
     */
    private fun openDocument(h: DocumentHandler) {
        val documentHandler: DocumentHandler = h
        val query = searchViewModel.query
        documentHandler.source = query
        val doc = documentHandler.document
        val startingIndex = resultAdapter.items.indexOfFirst { it.id == doc.id }.coerceAtLeast(0)
        documentHandler.documents = resultAdapter.items.take(startingIndex)
        documentHandler.openDocument(this)
        AnalyticsTracker.logEvent("Clicked", "Result_List_Open_Doc_${documentHandler.document.documentType}")
    }

    fun openProfile(userId: String) {
        startActivity(ProfileActivity.createIntent(applicationContext, userId))
    }

    /**
     * Appends a page of users and passes the last id to the grid while it keeps loading. An empty
     * page stops loading and hides the footer. The filters button turns INVISIBLE, keeping its
     * space in the layout.
     */
    private fun onUsersLoaded(list: List<User>) {
        var result: Boolean
        if (list.isNotEmpty()) {
            userAdapter.items.addAll(list)
            recyclerView.setLoading(true, list.last().id)
            result = true
        } else {
            recyclerView.setLoading(false)
            result = false
        }
        userAdapter.showFooter = result
        buttonFilters.visibility = View.INVISIBLE
        userAdapter.notifyDataSetChanged()
    }

    /**
     * Rebuilds the panel from scratch in a fixed order: terms, then places, then users. Null or
     * empty sections are left out.
     */
    private fun showAutoComplete(complete: AutoComplete) {
        suggestionWrapper.removeAllViews()
        complete.text?.let { if (it.isNotEmpty()) addTermSuggestions(it) }
        complete.place?.let { if (it.isNotEmpty()) addPlaceSuggestions(it) }
        complete.user?.let { if (it.isNotEmpty()) addUserSuggestions(it) }
        resetSearch.visibility = if (editSearch.length() > 0) View.VISIBLE else View.GONE
        editSearch.requestFocus()
        editSearch.isCursorVisible = true
    }

    /**
     * Returns the south-west and north-east corners as LatLng pairs, latitude first. It returns
     * null when the receiver or any of the four values is null.
     */
    fun Coordinates?.toLatLngBounds(): Pair<LatLng, LatLng>? {
        val sw = this?.southWest
        val ne = this?.northEast
        val swLong = sw?.longitude
        val swLat = sw?.latitude
        val neLong = ne?.longitude
        val neLat = ne?.latitude
        if (swLong == null || swLat == null || neLong == null || neLat == null) return null
        return Pair(LatLng(swLat, swLong), LatLng(neLat, neLong))
    }

    /**
     * A signed-out user gets the sign-in dialog, and the method returns before any row changes.
     * Otherwise it subscribes or unsubscribes, then copies the matching row with the new follow
     * flag and redraws only that row.
     */
    private fun toggleFollow(id: String, follow: Boolean) {
        if (!searchViewModel.isLoggedIn()) {
            SignInRequiredDialog().apply {
                reason = SignInRequiredDialog.SignInReason.FOLLOW
                show(this@SearchActivity.supportFragmentManager, "SIGNIN_DIALOG")
            }
            return
        } else {
            if (follow) {
                searchViewModel.subscribe(id)
            } else {
                searchViewModel.unsubscribe(id)
            }
        }

        if (userAdapter.items.isNotEmpty()) {
            val userIdx = userAdapter.items.indexOfFirst { it.id == id }
            userAdapter.items[userIdx] = userAdapter.items[userIdx].copy(follow = follow)
            userAdapter.notifyItemChanged(userIdx)
        }
    }


    /**
     * createIntent writes the extras onCreate reads. Documents are added only when non-empty and
     * zoom only when non-null. The query and autocomplete flag are always written, the query
     * possibly as null.
     */
    companion object {
        /** The sign-in's own request code: 42 is the filters' */
        private const val REQUEST_SIGN_IN = 43

        fun createIntent(context: Context,
                         query: SearchRepository.SearchQuery? = null,
                         documents: List<Document>? = null,
                         openAutocomplete: Boolean = false,
                         zoom: Double? = null): Intent {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("extra_search_query", query)
            if (!documents.isNullOrEmpty()) intent.putParcelableArrayListExtra("extra_documents", ArrayList(documents))
            intent.putExtra("extra_display_autocomplete", openAutocomplete)
            if (zoom != null) intent.putExtra("extra_zoom", zoom)
            return intent
        }
    }
}
