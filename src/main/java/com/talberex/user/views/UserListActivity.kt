/*
 * Shows a paged list of users, either followers or document likers, and lets the viewer follow or
 * unfollow each one. The item id and list type come from extras written by createIntent. The type
 * picks the title and is passed to every load on the RepositoryHolder view model. The activity
 * observes getFollowers for the item and receives pages in onSuccess and failures in onError.
 * Infinite scroll requests later pages by index. Follow toggles either open a sign-in dialog for
 * signed-out users or send the change and patch the row locally.
 */
package com.talberex.user.views

import app.adapters.PersonAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import app.upload.BaseActivity
import app.upload.ConversationView
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.NetworkError
import com.talberex.common.models.User
import com.talberex.common.views.InfiniteRecyclerView
import com.talberex.common.views.SignInRequiredDialog.SignInReason
import com.talberex.common.views.SignInRequiredDialog
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import config.ConfigStore
import app.support.styleSnackbar
import app.profile.viewmodel.RepositoryHolder

class UserListActivity : BaseActivity(), ConversationView<List<User>>,
    SignInRequiredDialog.SignInListener {

    /**
     * Built lazily because it needs the injected ConfigStore for the current user id; the row-tap
     * and follow-toggle callbacks route back into this activity.
     */
    private val adapter by lazy {
        PersonAdapter(
            userRepository.getUserId(),
            ::openProfile,
            ::setFollowState
        )
    }
    /**
     * Despite its name this is a view model, scoped to the activity, so it outlives configuration
     * changes.
     */
    private val followRepository: RepositoryHolder by viewModel()
    private val userRepository: ConfigStore by inject()
    /**
     * Null when the extra is missing; the title and paging fall back to FOLLOWERS, while the
     * initial load and the retry skip loading instead.
     */
    private val listType by lazy {
        intent.extras?.getSerializable(EXTRA_TYPE) as ListType?
    }

    override fun getScreenName() = "Likers List"

    private fun openProfile(id: String) {
        startActivity(ProfileActivity.createIntent(applicationContext, id))
    }

    private fun setFollowState(userId: String, following: Boolean) {
        if (!followRepository.isLoggedIn()) {
            SignInRequiredDialog().apply {
                reason = SignInReason.FOLLOW
            }.show(supportFragmentManager, "SIGNIN_DIALOG")
        } else {
            if (following) {
                followRepository.follow(userId)
            } else {
                followRepository.unfollow(userId)
            }
            // The row is updated right after the request is sent, without waiting for its result.
            updateUserFollowState(userId, following)
        }
    }

    private fun updateUserFollowState(userId: String, following: Boolean) {
        val items = adapter.items
        if(items.isNotEmpty()) {
            val index = items.indexOfFirst { it.id == userId }
            // The row's user is replaced by a copy with only the follow flag changed, and the
            // whole list is then redrawn.
            items[index] = items[index].copy(follow = following)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followers)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        setTitle((listType ?: ListType.FOLLOWERS).titleRes)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<InfiniteRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = this@UserListActivity.adapter
            // The loader receives the page index that the recycler asks for and loads that page of
            // the same list type.
            initInfiniteScroll(BACKLOG) { pageIndex ->
                followRepository.loadUsers(listType ?: ListType.FOLLOWERS, pageIndex)
            }
        }

        val itemId = intent.extras?.getString(EXTRA_ID) ?: ""
        observe(followRepository.getFollowers(itemId))
        // The first page is requested only when a list type was given.
        listType?.let { followRepository.loadUsers(it) }
    }

    override fun onSuccess(result: List<User>) {
        findViewById<InfiniteRecyclerView>(R.id.recyclerView).apply {
            // The last user's id goes along with the page, or null for an empty page.
            submitItems(result, result.lastOrNull()?.id)
            this@UserListActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            visibility = View.VISIBLE
        }
    }

    override fun onSignIn(reason: SignInReason?) {
        startActivityForResult(SignInActivity.createIntent(applicationContext, true), 42)
    }

    override fun onError(error: NetworkError) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<InfiniteRecyclerView>(R.id.recyclerView).apply {
            visibility = View.VISIBLE
            // Hiding the footer removes the loading row, since no further page is coming.
            this@UserListActivity.adapter.showFooter = false
            this@UserListActivity.adapter.notifyDataSetChanged()

            Snackbar.make(this, error.defaultErrorMessage(), Snackbar.LENGTH_LONG)
                .setAction(R.string.error_button) {
                    // Retry drops every loaded row and calls loadUsers without a page index, as
                    // onCreate does.
                    this@UserListActivity.adapter.items.clear()
                    listType?.also(followRepository::loadUsers)
                }.styleSnackbar()
                .show()
        }
    }

    companion object {
        private const val EXTRA_ID = "extra_id"
        private const val EXTRA_TYPE = "extra_type"
        private const val BACKLOG = 5

        fun createIntent(context: Context, id: String, type: ListType): Intent {
            return Intent(context, UserListActivity::class.java).apply {
                putExtra(EXTRA_ID, id)
                putExtra(EXTRA_TYPE, type)
            }
        }
    }

    /**
     * As an enum it is Serializable, so it can travel as an extra and be read back with
     * getSerializable.
     */
    enum class ListType(val titleRes: Int) {
        FOLLOWERS(R.string.follower_title),
        DOCUMENT_LIKES(R.string.document_likes_title)
    }
}
