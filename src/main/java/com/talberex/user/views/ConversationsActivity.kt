/*
 * Shows a paged list of conversations and a second, paged list of user search results, swapping
 * which one is visible as the toolbar search view expands and collapses. Conversations are
 * reloaded from scratch on every resume, and the ConversationView callbacks onSuccess and onError
 * receive those results. Typing or submitting two or more characters runs a user search through
 * the view model, whose users LiveData fills the search list. A conversation id passed in the
 * launch intent is consumed by the first successful load to open that conversation directly. The
 * new-message button only sets a flag, which onPrepareOptionsMenu turns into expanding the search
 * view.
 */
package com.talberex.user.views

import app.adapters.ConversationAdapter
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.Conversation
import com.talberex.common.models.NetworkError
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.models.User
import kotlinx.android.synthetic.main.activity_conversations.*
import notifications2.UserListAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.support.AnalyticsTracker
import app.support.hideKeyboard
import app.support.styleSnackbar
import app.upload.BaseActivity
import app.upload.ConversationView
import app.profile.viewmodel.ConversationsViewModel

class ConversationsActivity : BaseActivity(), ConversationView<List<Conversation>> {

    companion object {
        /**
         * When conversationId is non-null, onCreate reads it back as pendingConversationId;
         * without it the activity just shows the list.
         */
        fun createIntent(context: Context, conversationId: String? = null): Intent =
                Intent(context, ConversationsActivity::class.java).apply {
                    putExtra("extra_conversation_id", conversationId)
                }
    }

    /**
     * The first callback receives a user id for a profile, the second the tapped conversation.
     */
    private val conversationsAdapter by lazy {
        ConversationAdapter(
                { openProfile(it) },
                { openConversation(it) }
        )
    }
    /**
     * The first callback receives the tapped User to start a conversation, the second a user id
     * for a profile.
     */
    private val userListAdapter by lazy {
        UserListAdapter(
                { startConversationWith(it) },
                { openProfile(it) }
        )
    }
    private val viewModel: ConversationsViewModel by viewModel()
    /**
     * Set once from the launch intent and cleared by the first onSuccess, whether or not it
     * matched a loaded conversation.
     */
    private var pendingConversationId: String? = null
    /**
     * Assigned only in startSearch; the search list's paging callback reads it, so that callback
     * depends on a search having started.
     */
    private lateinit var searchText: String
    /**
     * Raised by the new-message button and consumed once in onPrepareOptionsMenu.
     */
    private var searchRequested: Boolean = false

    private fun showSearchResults(users: List<User>) {
        // The last user's id goes along with the items, or null when the page is empty.
        recyclerViewSearch.submitItems(users, users.lastOrNull()?.id)
        progressBar.visibility = View.GONE
        recyclerViewSearch.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun startConversationWith(user: User) {
        // Tapping your own entry in the search results does nothing.
        if (user.id != viewModel.currentUserId) {
            startActivity(MessagesActivity.createIntentForUser(applicationContext, user))
            AnalyticsTracker.logEvent("Clicked", "Messenger - Create New Conversation")
            // Switch back to the conversation list once the messages screen has opened.
            Handler().postDelayed({
                // Invalidating the menu runs onPrepareOptionsMenu, which collapses the
                // still-expanded search view.
                invalidateOptionsMenu()
                recyclerView.visibility = View.VISIBLE
                recyclerViewSearch.visibility = View.GONE
            }, 500)
        }
    }

    private fun openConversation(conversation: Conversation) {
        startActivity(MessagesActivity.createIntentForConversation(applicationContext, conversation))
        AnalyticsTracker.logEvent("Clicked", "Messenger - Open Conversation")
        // Switch back to the conversation list once the messages screen has opened.
        Handler().postDelayed({
            invalidateOptionsMenu()
            recyclerView.visibility = View.VISIBLE
            recyclerViewSearch.visibility = View.GONE
        }, 500)
    }

    private fun openProfile(userId: String) {
        startActivity(ProfileActivity.createIntent(applicationContext, userId))
    }

    private fun startSearch(text: String) {
        searchText = text
        // Old results are cleared first so pages from the previous query are not mixed with the
        // new one.
        userListAdapter.items.clear()
        userListAdapter.notifyDataSetChanged()
        recyclerViewSearch.setLoading(false, null)
        progressBar.visibility = View.VISIBLE
        // Called with a null cursor, whereas the paging callback in onCreate passes one.
        viewModel.loadUsers(searchText, null)
    }

    override fun observe(liveData: LiveData<ResponseWrapper<List<Conversation>>>) {
        super<ConversationView>.observe(liveData)
    }

    override fun onSuccess(result: List<Conversation>) {
        val conversationId = pendingConversationId
        pendingConversationId = null
        // Example: pending id c2 and a result holding c1 and c2 opens c2's messages; if c2 is
        // absent from this result, the list is shown and the id is still dropped.
        val conversation = conversationId?.let { id -> result.firstOrNull { it.id == id } }
        if (conversation != null) {
            startActivity(MessagesActivity.createIntentForConversation(applicationContext, conversation))
        } else {
            progressBar.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            recyclerViewSearch.visibility = View.GONE
        }
        // Items are submitted in both branches, so the list is already filled when the user
        // returns from MessagesActivity.
        recyclerView.submitItems(result, result.lastOrNull()?.id)
    }

    override fun onError(error: NetworkError) {
        progressBar.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        recyclerViewSearch.visibility = View.GONE
        conversationsAdapter.showFooter = false
        conversationsAdapter.notifyDataSetChanged()
        val snackbar = Snackbar.make(recyclerView, error.defaultErrorMessage(), Snackbar.LENGTH_LONG)
                .setAction(R.string.error_button) {
                    // Retry clears the loaded items and calls loadConversations with no cursor,
                    // reloading from the beginning.
                    conversationsAdapter.items.clear()
                    viewModel.loadConversations()
                }
        snackbar.styleSnackbar().show()
    }

    override fun getScreenName(): String = "Messenger"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_conversations)

        pendingConversationId = intent?.extras?.getString("extra_conversation_id")

        setSupportActionBar(toolbar)
        setTitle(R.string.messages_title)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = conversationsAdapter
        // The callback receives a cursor and asks the view model for that page of conversations.
        recyclerView.initInfiniteScroll(5) { cursor ->
            viewModel.loadConversations(cursor)
        }
        recyclerViewSearch.layoutManager = LinearLayoutManager(applicationContext)
        recyclerViewSearch.adapter = userListAdapter
        // Later search pages reuse the current searchText, so they always follow the latest query.
        recyclerViewSearch.initInfiniteScroll(5, 1) {
            viewModel.loadUsers(searchText, it)
        }
        // The search view is not expanded here; onPrepareOptionsMenu does it after the menu is
        // invalidated.
        buttonNewMessage.setOnClickListener {
            searchRequested = true
            invalidateOptionsMenu()
        }
        observe(viewModel.getConversations())
        // On failure only the spinner and the loading state are reset; no error message is shown
        // for searches.
        viewModel.getUsers().observe(this) {
            if (it.isSuccessful) {
                showSearchResults(it.get())
            } else {
                recyclerViewSearch.setLoading(false, null)
                progressBar.visibility = View.GONE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Setup search.
        menuInflater.inflate(R.menu.menu_search, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem: MenuItem? = menu?.findItem(R.id.search)
        val searchView = searchItem?.actionView as SearchView?
        searchView?.apply {
            setSearchableInfo(searchManager.getSearchableInfo(componentName))
            queryHint = getString(R.string.conversation_search_placeholder)
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(query: String?): Boolean {
                    query?.also {
                        // Queries shorter than two characters start no search and leave the
                        // current results in place; returning false leaves the change to
                        // SearchView's default handling.
                        if (it.length >= 2) {
                            startSearch(it)
                        }
                    }
                    return false
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Close keyboard to show the results.
                    hideKeyboard(this@apply)
                    query?.also {
                        if (it.length >= 2) {
                            startSearch(it)
                        }
                    }
                    // Returning true marks the submit as handled, so SearchView does not perform
                    // its default submit action.
                    return true
                }
            })
        }
        // Collapsed before the expand listener is attached, so this collapse does not run
        // onMenuItemActionCollapse.
        searchItem?.collapseActionView()
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

            override fun onMenuItemActionCollapse(menuItem: MenuItem?): Boolean {
                recyclerView.visibility = View.VISIBLE
                recyclerViewSearch.visibility = View.GONE
                buttonNewMessage.visibility = View.VISIBLE
                return true
            }

            override fun onMenuItemActionExpand(menuItem: MenuItem?): Boolean {
                recyclerView.visibility = View.GONE
                // INVISIBLE rather than VISIBLE: the search list appears only once
                // showSearchResults receives results.
                recyclerViewSearch.visibility = View.INVISIBLE
                buttonNewMessage.visibility = View.GONE
                AnalyticsTracker.logEvent("Clicked", "Messenger - Open Search")
                return true
            }
        })
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // An invalidation while search is open closes it, as after leaving for MessagesActivity;
        // otherwise a pending new-message request expands it exactly once.
        if (menu?.findItem(R.id.search)?.isActionViewExpanded == true) {
            menu.findItem(R.id.search)?.collapseActionView()
        } else if (searchRequested) {
            searchRequested = false
            menu?.findItem(R.id.search)?.expandActionView()
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Every resume, including a return from MessagesActivity, hides the list behind the
        // spinner and reloads it from scratch; onSuccess or onError shows it again.
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.INVISIBLE
        conversationsAdapter.items.clear()
        viewModel.loadConversations()
    }
}
