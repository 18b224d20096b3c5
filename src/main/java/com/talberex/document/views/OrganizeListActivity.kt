/*
 * Lets the user reorder or remove the child documents of one document and save the new order. The
 * document arrives as an intent extra, its children load through the view model, and results come
 * back through the ConversationView callbacks onSuccess and onError. The adapter reports drag
 * starts to the ItemTouchHelper and swipe removals to the undo snackbar. Saving sends the
 * adapter's current id order. Saving an empty list leads to deleting the whole document instead.
 * Both paths end the activity with RESULT_OK.
 */
package com.talberex.document.views

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.upload.BaseActivity
import app.upload.ConversationView
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.models.NetworkError
import kotlinx.android.synthetic.main.activity_organize_list.*
import app.document.lists.OrganizeDocumentsAdapter
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.support.AnalyticsTracker
import app.support.ViewUtils
import app.document.detail.SwipeTouchCallback
import document.viewmodels.ListViewModel

class OrganizeListActivity : BaseActivity(), ConversationView<Document> {

    override fun getScreenName() = "Organize list"
    /**
     * Created without synchronization, because it is reached only from activity lifecycle and UI
     * callbacks.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<ListViewModel>()
    }

    /**
     * Its two callbacks tie the adapter back to this activity. One starts a drag through
     * touchHelper and the other offers undo after a removal.
     */
    private val adapter by lazy {
        OrganizeDocumentsAdapter(
                { holder -> startDrag(holder) },
                { position: Int, document -> showUndoSnackbar(position, document) })
    }
    /**
     * Assigned in onCreate, so startDrag is only valid after setup.
     */
    private lateinit var touchHelper: ItemTouchHelper
    /**
     * Set in onCreate from the intent extra. The delete dialog reads it for its title, the id and
     * the returned intent.
     */
    private lateinit var document: Document

    // Lets the user put a removed document back at its former position
    private fun showUndoSnackbar(position: Int, document: Document) {
        val snack = Snackbar.make(recyclerView,
                R.string.list_organize_document_deleted,
                Snackbar.LENGTH_LONG).setAction(R.string.alert_title_cancel) {
            // Reinserts at the same index the item was removed from, so the list order is
            // restored.
            adapter.items.add(position, document)
            adapter.notifyItemInserted(position)
        }
        ViewUtils.styleSnackbar(snack).show()
    }

    /**
     * Always returns true, so the menu click counts as handled whether or not the save succeeds.
     */
    private fun saveChanges(): Boolean {
        progressBar.visibility = View.VISIBLE
        // The list stays hidden while the request runs. It is shown again only on failure, since
        // success finishes the activity.
        recyclerView.visibility = View.INVISIBLE

        // Ids in current display order, for example items with ids 3, 7 and 1 give "3,7,1".
        val newOrder = adapter.items.map(Document::id).joinToString(",")
        viewModel.updateListOrder(newOrder) { success ->
            if (success) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            else {
                val snack = Snackbar.make(recyclerView,
                        R.string.list_organize_save_error,
                        Snackbar.LENGTH_SHORT)
                ViewUtils.styleSnackbar(snack).show()
                progressBar.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        }
        return true
    }

    /**
     * Returns true so the menu item is consumed. Deletion happens only when the positive button is
     * pressed.
     */
    private fun showDeleteConfirmDialog(): Boolean {
        // A LIST document gets the list deletion title. Any other type gets the document one.
        val title = getString(if (document.documentType == DocumentType.LIST)
            R.string.list_deletion_title else R.string.document_deletion_title)
        AlertDialog.Builder(this, R.style.WhiteDialog).setTitle(title)
                .setMessage(getString(R.string.list_deletion_message))
                .setPositiveButton(R.string.alert_title_delete) { d: DialogInterface, _: Int ->
                    viewModel.deleteDocument(document.id)
                    d.dismiss()
                    // The caller receives a "delete" flag plus the document, so it can tell
                    // deletion apart from a reorder.
                    val returnIntent = Intent().apply {
                        putExtra("delete", true)
                        putExtra("document", document)
                    }
                    setResult(Activity.RESULT_OK, returnIntent)
                    supportFinishAfterTransition()
                }.setNegativeButton(R.string.alert_title_cancel, DismissClickListener.DISMISS)
                .create()
                .show()
        return true
    }

    /**
     * An empty child list turns paging off. A null child list is handled as a server error with
     * code 500.
     */
    override fun onSuccess(result: Document) {
        val childs = result.childs
        if (childs != null) {
            if (childs.isNotEmpty()) {
                adapter.items.addAll(childs)
                // Passes the last loaded child's id to refreshList. There is none to pass when
                // childs is empty, so this runs only for a non-empty batch.
                viewModel.refreshList(childs.lastOrNull()?.id)
                adapter.showFooter = true
            }
            else {
                adapter.showFooter = false
            }
            adapter.notifyDataSetChanged()
            progressBar.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        else {
            onError(NetworkError(errorCode = 500))
        }
    }

    fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(viewHolder)
    }

    /**
     * Restores the list view and turns paging off, so the adapter stops asking for more after a
     * failure. It then reports the error and logs an analytics event.
     */
    override fun onError(error: NetworkError) {
        progressBar.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        adapter.showFooter = false
        adapter.notifyDataSetChanged()

        val snack = Snackbar.make(recyclerView,
                error.defaultErrorMessage(), Snackbar.LENGTH_SHORT)
        ViewUtils.styleSnackbar(snack).show()
        AnalyticsTracker.logEvent("Clicked", "Error_50x_Close")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organize_list)

        val docExtra = intent.extras?.getParcelable<Document>("extra_document")
        // Without the extra there is nothing to organize. Returning early keeps document
        // unassigned and skips all setup.
        if (docExtra == null) {
            finish()
            return
        }
        document = docExtra

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.list_organize_title)

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = adapter

        // The swipe callback wraps the adapter, so gestures act on adapter.items directly.
        val swipe = SwipeTouchCallback(adapter)
        touchHelper = ItemTouchHelper(swipe)
        touchHelper.attachToRecyclerView(recyclerView)

        // Observation is registered before loadList, so the result reaches onSuccess or onError.
        ConversationView.ResultsListenerDefaults.observe(this, viewModel.documentResult)
        viewModel.loadList(document.id)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_list_organize, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The || short-circuits. A non-empty list runs saveChanges, whose true skips the dialog.
        // An empty list makes the && false, so the dialog runs.
        return when (item.itemId) {
            // Saving an emptied list asks to delete it instead
            R.id.save -> (!adapter.items.isEmpty() && saveChanges())
                    || showDeleteConfirmDialog()
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Puts the document under "extra_document", the same key that onCreate reads back.
         */
        fun createIntent(context: Context, document: Document): Intent {
            val intent = Intent(context, OrganizeListActivity::class.java)
            intent.putExtra("extra_document", document)
            return intent
        }
    }
}
