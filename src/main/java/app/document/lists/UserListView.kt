/*
 * UserListView is a FrameLayout holding two panels: a horizontal, infinitely scrolling row of the
 * user's lists, and a form for creating a new list. Construction inflates both panels and wires
 * their controls. showListLayout resets the adapter and loads the first page, and the scroll
 * callback loads later pages; each load runs a PlayListLoader on the IO dispatcher. Creating or
 * picking a list can add the current document to it in the background, then tells the listener.
 * Repository calls run on IO and view updates switch back to Main.
 */
package app.document.lists

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import app.api.DocumentRepository
import app.api.SearchRepository
import app.api.UserRepository
import app.di.GlideApp
import app.support.AnalyticsTracker
import app.support.ViewUtils

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.InfiniteRecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent
import org.koin.core.inject

import timber.log.Timber

class UserListView(context: Context) : FrameLayout(context), KoinComponent {

    /**
     * These are resolved from Koin on first access, not at construction.
     */
    internal val documentRepository: DocumentRepository by inject()
    internal val searchRepository: SearchRepository by inject()
    internal val userRepository: UserRepository by inject()

    var listener: Listener? = null
    /**
     * onListSelected checks isInitialized before using this, but toggleAddListLayout reads it
     * without a check whenever uri is null.
     */
    lateinit var document: Document
    /**
     * When set, this image takes priority over the document's own image as the add-panel
     * thumbnail.
     */
    var uri: Uri? = null
    /**
     * The adapter is created lazily on first use, which happens in setupViews during init.
     */
    private val adapter by lazy { DocumentAdapterFactory(this).invoke() }

    interface Listener {
        fun onAddRequested()
        fun onSelected(document: Document, showAddedSnackbar: Boolean)
    }

    init {
        // The attrs and defStyle arguments are not read by setupViews.
        setupViews(null, 0)
    }

    fun showListLayout() {
        findViewById<View>(R.id.layoutList).visibility = View.VISIBLE
        findViewById<View>(R.id.layoutAddList).visibility = View.GONE
        // Clearing the items and showing the footer before the request means the first page,
        // loaded with a null cursor and limit 10, fills an empty list.
        adapter.items.clear()
        adapter.showFooter = true
        adapter.notifyDataSetChanged()
        loadPlayLists(null, 10)
    }

    internal fun createList() {
        val name = findViewById<EditText>(R.id.editListTitle).text.toString()
        // An empty title does nothing; the text is not trimmed, so a title of only spaces still
        // goes through.
        if (name.isNotEmpty()) {
            findViewById<ProgressBar>(R.id.progressCreateList).visibility = View.VISIBLE
            // Hiding the button while the request runs stops a second tap from starting another
            // create.
            findViewById<Button>(R.id.buttonCreateList).visibility = View.GONE
            ViewUtils.hideKeyboard(context, findViewById(R.id.editListTitle))
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val playList = documentRepository.createList(name)
                    withContext(Dispatchers.Main) {
                        val snackbar = Snackbar.make(findViewById<TextView>(R.id.textAddList), R.string.add_to_list_create_success, Snackbar.LENGTH_SHORT)
                        ViewUtils.styleSnackbar(snackbar).show()
                        // addToList true adds the current document, if set, to the new list;
                        // showAddedSnackbar true makes the analytics label "List_CreateNew".
                        onListSelected(playList, true, true)
                        // The add panel is visible here, so toggling returns to the list panel.
                        toggleAddListLayout()
                    }
                } catch (e: Exception) {
                    Timber.tag("UserList").e(e)
                    // Restoring the button lets the user retry after the error snackbar.
                    withContext(Dispatchers.Main) {
                        findViewById<ProgressBar>(R.id.progressCreateList).visibility = View.GONE
                        findViewById<Button>(R.id.buttonCreateList).visibility = View.VISIBLE
                        val snackbar = Snackbar.make(findViewById<Button>(R.id.buttonCreateList), R.string.add_to_list_create_error, Snackbar.LENGTH_SHORT)
                        ViewUtils.styleSnackbar(snackbar).show()
                    }
                }
            }
        }
    }

    internal fun showListResults(lists: List<Document>) {
        // The last item's id becomes the cursor for the next page; an empty page gives a null
        // cursor.
        findViewById<InfiniteRecyclerView>(R.id.recyclerView)
                .submitItems(lists, lists.lastOrNull()?.id)
    }

    private fun setupViews(attrs: AttributeSet?, defStyle: Int) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.dark, null))

        // Both layouts are attached to this frame; their visibilities decide which panel shows.
        LayoutInflater.from(context).inflate(R.layout.view_user_list, this, true)
        LayoutInflater.from(context).inflate(R.layout.view_user_list_add, this, true)

        findViewById<InfiniteRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayout.HORIZONTAL, false)
        findViewById<InfiniteRecyclerView>(R.id.recyclerView).adapter = adapter
        // The callback's argument is passed as the cursor, with the page size fixed at 10.
        findViewById<InfiniteRecyclerView>(R.id.recyclerView).initInfiniteScroll(2) { loadPlayLists(it, 10) }

        findViewById<ImageView>(R.id.addListButton).setOnClickListener {
            // The add button only notifies the listener; the add panel is opened through
            // createListTextView.
            listener?.onAddRequested()
        }

        findViewById<ImageView>(R.id.closeAddListButton).setOnClickListener {
            toggleAddListLayout()
        }

        findViewById<Button>(R.id.buttonCreateList).setOnClickListener {
            createList()
        }

        findViewById<TextView>(R.id.createListTextView).setOnClickListener {
            toggleAddListLayout()
        }

        // The keyboard's Done action submits like the button and returns true to consume the
        // event; other actions are left unhandled.
        findViewById<EditText>(R.id.editListTitle).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                createList()
                true
            } else {
                false
            }
        }
    }

    private fun loadPlayLists(cursor: String? = null, limit: Int = 10) {
        // The PlayListLoader object is itself the coroutine body, built with this view, the cursor
        // and the limit.
        GlobalScope.launch(Dispatchers.IO, block = PlayListLoader(this, cursor, limit))
    }

    fun onListSelected(playList: Document, addToList: Boolean, showAddedSnackbar: Boolean = false) {
        // The add is fire-and-forget, so a failure is only logged, and the listener below is
        // notified without waiting for it.
        if (addToList && this::document.isInitialized) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    documentRepository.addDocumentToList(playList.id, document.id)
                } catch (e: Exception) {
                    Timber.tag("UserList").e(e)
                }
            }
        }
        AnalyticsTracker.logEvent("Clicked", if (showAddedSnackbar) "List_CreateNew" else "List_Select")
        listener?.onSelected(playList, showAddedSnackbar)
    }

    internal fun toggleAddListLayout() {
        val listLayout = findViewById<ConstraintLayout>(R.id.layoutList)
        // The list panel's visibility decides the direction: visible means open the add form,
        // otherwise close it.
        if (listLayout.visibility == View.VISIBLE) {
            listLayout.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layoutAddList).visibility = View.VISIBLE
            // The form is reset each time it opens, clearing the progress state and text left from
            // earlier attempts.
            findViewById<ProgressBar>(R.id.progressCreateList).visibility = View.GONE
            findViewById<Button>(R.id.buttonCreateList).visibility = View.VISIBLE
            findViewById<EditText>(R.id.editListTitle).setText("")

            // The XSMALL document image is used only when uri is null; either source is
            // center-cropped with 4 dp rounded corners.
            GlideApp.with(context).load(if (uri != null) uri else ImageUrls.imageUrlForDocument(document, ImageUrls.ImageSize.XSMALL))
                    .transform(CenterCrop(), RoundedCorners(ViewUtils.dpToPx(context, 4)))
                    .into(findViewById<ImageView>(R.id.dropDownImage))
            findViewById<EditText>(R.id.editListTitle).requestFocus()
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Focus is requested first so the soft keyboard attaches to the title field.
            inputMethodManager.showSoftInput(findViewById(R.id.editListTitle), 0)
        } else {
            listLayout.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layoutAddList).visibility = View.GONE
            ViewUtils.hideKeyboard(context, findViewById(R.id.editListTitle))
        }
    }

}
