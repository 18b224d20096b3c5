/*
 * Shows one list-type Document as a collapsing header (cover, title, author, description, follow
 * button) above a two-column grid of its child documents, loaded page by page. The list id comes
 * from the intent, and a full Document there is bound to the header at once. The activity observes
 * listViewModel.documentResult as a ConversationView, so pages arrive in onSuccess or onError. The
 * lateinit list is set only by bindDocument and is read by the menu, the follow and cover actions,
 * and child opening. Edit and organize screens report back under request code 837, which can
 * trigger a reload from the first page.
 */
package com.talberex.document.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.NetworkError
import com.talberex.common.network.ImageUrls
import app.document.detail.DocumentHandler
import app.document.detail.ProfileHandler
import app.document.lists.SuggestionsAdapter
import app.di.GlideApp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlin.math.max
import kotlinx.android.synthetic.main.activity_list.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.support.styleSnackbar
import app.support.dpToPx
import app.upload.BaseActivity
import app.upload.ConversationView
import document.viewmodels.ListViewModel

class DocumentListActivity : BaseActivity(), ConversationView<Document> {
    companion object {
        /**
         * A non-null document wins over listId in onCreate; if neither yields an id, the activity
         * finishes right away.
         */
        fun createIntent(context: Context, document: Document?, listId: String? = null): Intent {
            val callingIntent = Intent(context, DocumentListActivity::class.java)
            callingIntent.putExtra("extra_document", document)
            callingIntent.putExtra("extra_list_id", listId)
            return callingIntent
        }
    }

    private val listViewModel: ListViewModel by viewModel()

    /**
     * Holds the last document bound to the header and is assigned only in bindDocument.
     */
    private lateinit var list: Document

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        // The preset document's id takes priority, and the plain id extra is read only when no
        // document was passed.
        val listPresetDocument = intent.extras?.getParcelable<Document>("extra_document")
        var listId: String? = listPresetDocument?.id
        if (listId == null) {
            listId = intent.extras?.getString("extra_list_id")
        }

        // Returning here skips all layout wiring, so nothing later in onCreate runs without an id.
        if (listId == null) {
            finish()
            return
        }

        // Binding the preset now fills the header before any network result and also hides the
        // progress bar.
        if (listPresetDocument != null) {
            bindDocument(listPresetDocument)
        }

        setSupportActionBar(list_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        list_appbar.setExpandedTitleTextAppearance(R.style.CollapsingToolbarLayoutExpandedTextStyle)

        val llm = GridLayoutManager(applicationContext, 2)
        llm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The footer row spans both columns
            override fun getSpanSize(position: Int): Int {
                // For example, with 7 items and the footer shown, position 6 spans both columns
                // while positions 0 to 5 take one each.
                val isLastPosition = position == listAdapter.itemCount - 1
                return if (isLastPosition && listAdapter.showFooter) 2 else 1
            }
        }
        recyclerView.layoutManager = llm
        recyclerView.adapter = listAdapter
        // The id handed to this callback is the paging cursor that onSuccess supplies as the last
        // child's id.
        recyclerView.initInfiniteScroll { documentId ->
            listViewModel.refreshList(documentId)
        }

        ConversationView.ResultsListenerDefaults.observe(this, listViewModel.documentResult)
        listViewModel.loadList(listId)
    }

    /**
     * Built lazily on first use from the span lookup or the adapter assignment in onCreate; the
     * first callback forces its document non-null before showing the cover dialog.
     */
    private val listAdapter: SuggestionsAdapter by lazy {
        SuggestionsAdapter(
            {
                showCoverPictureDialog(it!!)
            },
            this::setupChildDocument
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_list, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The menu can be prepared before the first bind, so the isInitialized check avoids
        // reading list before it is set.
        if (::list.isInitialized) {
            // Edit and organize are visible only when the list's owner id equals the current user
            // id.
            menu?.findItem(R.id.edit)?.isVisible = list.user.id == listViewModel.getUserId()
            menu?.findItem(R.id.organize)?.isVisible = list.user.id == listViewModel.getUserId()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val intent = when (item.itemId) {
            R.id.edit ->
                EditDocumentActivity.newIntent(applicationContext, list)
            R.id.organize ->
                OrganizeListActivity.createIntent(applicationContext, list)
            else ->
                return super.onOptionsItemSelected(item)
        }
        // Both screens report back through onActivityResult with the same request code
        startActivityForResult(intent, 837)
        return true
    }

    override fun onDocumentChanged(document: Document) {
        // Changes to any other document, such as a child, do not touch the header or the activity
        // result.
        if (list.id == document.id) {
            bindDocument(document)
            setDocumentResult(document)
        }
    }

    private fun showCoverPictureDialog(document: Document) {
        AlertDialog.Builder(this, R.style.WhiteDialog)
            .setTitle(getString(R.string.modal_list_cover_picture_title))
            .setPositiveButton(R.string.camera_cancel_alert_confirm) { dialog, _ ->
                loadCoverImage(document)
                // The chosen cover is shown before the server answers; on failure the list's own
                // cover is reloaded, unless the activity is finishing, since Glide would then
                // target a closing screen.
                listViewModel.updateListCover(document.id) { isSuccess ->
                    if (isSuccess) {
                        setDocumentResult(list)
                    } else if (!isFinishing) {
                        loadCoverImage(list)
                    }
                }
                dialog.dismiss()
            }
            .setNegativeButton(R.string.alert_title_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    private fun setupChildDocument(handler: DocumentHandler) {
        handler.source = list.id
        // indexOfFirst gives -1 when the document is absent, and max turns that into 0 so the
        // whole list is passed; with items a, b, c and b tapped, documents becomes b, c.
        var viewPosition = listAdapter.items.indexOfFirst { it.id == handler.document.id }
        viewPosition = max(0, viewPosition)
        handler.documents = listAdapter.items.drop(viewPosition)
        handler.openDocument(this)
    }

    private fun bindDocument(document: Document) {
        list = document

        // Hiding the bar also marks the header as bound, which onSuccess uses to bind only once.
        progressBar.visibility = View.GONE

        invalidateOptionsMenu()

        // The follow button is shown only to users who do not own the list.
        if (listViewModel.getUserId() != document.user.id) {
            toolbarButton.visibility = View.VISIBLE
        }

        toolbarButton.text =
            getString(if (document.follow) R.string.list_save_button_followed else R.string.list_save_button)
        toolbarButton.setOnClickListener {
            // The flag and label flip before the request; if it fails they flip back, and the
            // result is reported either way.
            document.follow = !document.follow
            toolbarButton.text =
                getString(if (document.follow) R.string.list_save_button_followed else R.string.list_save_button)
            listViewModel.followList(document.follow) { success ->
                if (!success) {
                    document.follow = !document.follow
                    toolbarButton.text =
                        getString(if (document.follow) R.string.list_save_button_followed else R.string.list_save_button)
                }
                setDocumentResult(document)
            }
        }

        title = document.title
        // Passes whether the current user owns the list.
        listAdapter.highlight(document.user.id == listViewModel.getUserId())

        loadCoverImage(document)

        toolbarTitle.text = document.title
        GlideApp.with(this).load(ImageUrls.userImageUrl(document.user, ImageUrls.ImageSize.XXSMALL))
            .circleCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(user_image)
        authorName.text = document.user.displayName

        val profileHandler = ProfileHandler(document.user.id, document.user.name)
        authorName.setOnClickListener {
            profileHandler.openProfile(this)
        }
        user_image.setOnClickListener {
            profileHandler.openProfile(this)
        }

        if (!TextUtils.isEmpty(document.description)) {
            toolbarDescription.text = document.description
            toolbarDescription.visibility = View.VISIBLE
        } else {
            toolbarDescription.visibility = View.GONE
        }
    }

    private fun loadCoverImage(document: Document) {
        GlideApp.with(this)
            .load(ImageUrls.imageUrlForDocument(document, ImageUrls.ImageSize.MEDIUM))
            .override(resources.displayMetrics.widthPixels, (resources.displayMetrics.widthPixels * 1.15).toInt())
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(CenterCrop(), RoundedCorners(dpToPx(4)))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(list_backdrop)
    }

    override fun onSuccess(result: Document) {
        // True only before the first bind, so when a preset document was bound in onCreate, the
        // fetched result does not rebind the header.
        val isFirstPageLoaded = progressBar.visibility == View.VISIBLE
        if (isFirstPageLoaded) bindDocument(result)

        val listChilds = result.childs
        if (listChilds != null) {
            // The last child's id becomes the cursor for the next page; an empty page gives a null
            // cursor.
            recyclerView.submitItems(listChilds, listChilds.lastOrNull()?.id)
        } else {
            // A missing child list is handled as a server error with code 500.
            onError(NetworkError(errorCode = 500))
        }
    }

    override fun onError(error: NetworkError) {
        progressBar.visibility = View.GONE

        // Dropping the footer and notifying the adapter also changes the span lookup, so the last
        // row stops spanning two columns.
        listAdapter.showFooter = false
        listAdapter.notifyDataSetChanged()

        Snackbar.make(recyclerView, error.defaultErrorMessage(), Snackbar.LENGTH_LONG)
            .setAction(R.string.error_button) {
                // Retry discards the loaded items and refreshes with no cursor argument.
                listAdapter.items.clear()
                listViewModel.refreshList()
            }
            .styleSnackbar()
            .show()
    }

    override fun onDocumentDeleted(document: Document?) {
        Intent().apply {
            // Falls back to the bound list when no document is given, and the delete flag marks
            // the result as a deletion.
            this.putExtra("list", document ?: list)
            this.putExtra("delete", true)
            setResult(Activity.RESULT_OK, this)
        }
        supportFinishAfterTransition()
    }

    override fun getScreenName(): String = "List"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with no data reloads; the items are cleared and paging restarts from a
        // null cursor.
        if (requestCode == 837 && resultCode == Activity.RESULT_OK && data == null) {
            recyclerView.setLoading(true, null)
            listAdapter.items.clear()
            listViewModel.refreshList(null)
        }
    }
}
