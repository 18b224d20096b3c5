/*
 * Shows one conversation's message thread, opened from either a Conversation or a User passed as
 * an intent extra, and lets the current user send, edit and delete messages. onCreate resolves the
 * conversation and recipient ids and ties the reversed list to the view model's paging. It then
 * subscribes to the conversation, so loaded pages arrive through onSuccess and onError. Sends and
 * edits change the adapter at once, and the view model's callback later confirms or rolls them
 * back. Row taps come back through handleUpdate, which opens a profile, reports a view or shows
 * the options dialog.
 */
package com.talberex.user.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.MessageAdapter
import app.upload.BaseActivity
import app.upload.ConversationView
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.Conversation
import com.talberex.common.models.Message
import com.talberex.common.models.NetworkError
import com.talberex.common.models.User
import kotlinx.android.synthetic.main.activity_messages.*
import notifications2.MessageEvent
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.support.AnalyticsTracker
import app.support.styleSnackbar
import app.profile.viewmodel.ConversationsViewModel

class MessagesActivity : BaseActivity(), ConversationView<List<Message>> {

    companion object {
        /**
         * onCreate reads the conversation back under the same "conversation" key.
         */
        fun createIntentForConversation(context: Context, conversation: Conversation): Intent {
            val intent = Intent(context, MessagesActivity::class.java)
            intent.putExtra("conversation", conversation)
            return intent
        }

        /**
         * Used to message a user directly; onCreate falls back to the "user" key when no
         * conversation extra yields an id.
         */
        fun createIntentForUser(context: Context, user: User): Intent {
            val intent = Intent(context, MessagesActivity::class.java)
            intent.putExtra("user", user)
            return intent
        }
    }
    override fun getScreenName() = "Messenger Details"

    /**
     * Lazy, so the adapter is built on first use, when the view model can supply currentUserId;
     * row events go to handleUpdate.
     */
    private val adapter by lazy {
        MessageAdapter(viewModel.currentUserId) { handleUpdate(it) }
    }

    private val viewModel: ConversationsViewModel by viewModel()

    private lateinit var conversationId : String
    private lateinit var userId : String

    /**
     * Set from the options dialog; while it is non-null, the send button edits this message
     * instead of sending a new one.
     */
    private var editingMessage: Message? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val conversation = intent.extras?.getParcelable<Conversation>("conversation")
        val user = intent.extras?.getParcelable<User>("user")
        // With only a user extra, the user's id fills both conversationId and userId; the value is
        // "" only when neither extra yields an id.
        conversationId = conversation?.id ?: user?.id ?: ""
        userId = conversation?.user?.id ?: user?.id?: ""

        // Nothing can be shown without either id, so the activity closes before inflating its
        // layout.
        if(conversationId.isEmpty() && userId.isEmpty()) {
            finish()
            return
        }

        setContentView(R.layout.activity_messages)
        setSupportActionBar(toolbar)
        title = conversation?.user?.displayName?: user?.displayName

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        with(recyclerView) {
            // Reversed layout draws item 0 at the bottom, which is why a pending message is
            // inserted at index 0.
            layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, true)
            adapter = this@MessagesActivity.adapter
            // Further pages are requested from the view model by offset while scrolling; the first
            // page is loaded separately at the end of onCreate.
            initInfiniteScroll(5) { offset ->
                viewModel.loadMessages(offset)
            }
        }

        // Subscribing comes before any load is triggered, so the first page's result reaches
        // onSuccess or onError.
        observe(viewModel.openConversation(conversationId))

        sendButton.setOnClickListener {
            if (editTextMessage.text.isNotEmpty()) {
                // copy keeps the edited message's id and other fields and swaps only the text;
                // null means no edit is in progress.
                val updatedMessage = editingMessage?.copy(text = editTextMessage.text.toString())
                if (updatedMessage != null) {
                    editMessage(updatedMessage)
                }
                else {
                    sendMessage()
                }
            }
        }

        editTextMessage.requestFocus()

        // The first page is requested only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            viewModel.loadMessages()
        }
    }

    private fun sendMessage() {
        val currentUserId = viewModel.currentUserId
        // The pending row is matched later by object identity, not by its "0" id, so several
        // pending sends with that id don't collide.
        val pendingMessage = Message(
            "0",
            currentUserId,
            null,
            editTextMessage.text.toString(),
            null,
            true
        )
        adapter.items.add(0, pendingMessage)
        adapter.notifyDataSetChanged()
        AnalyticsTracker.logEvent("Clicked", "Messenger Details - Send Message")
        viewModel.sendMessage(userId, editTextMessage.text.toString()) { message ->
            val index = adapter.items.indexOfFirst { it === pendingMessage }
            // A null result drops the pending row; a non-null one replaces it in place with the
            // returned message.
            if (message == null) {
                if (index >= 0) {
                    adapter.items.removeAt(index)
                    adapter.notifyItemRemoved(index)
                }
            } else {
                if (index >= 0) {
                    adapter.items[index] = message
                    adapter.notifyItemChanged(index)
                }
                if (!this::conversationId.isInitialized && message.conversationId != null) {
                    conversationId = message.conversationId!!
                }
            }
        }
        // The input is cleared as soon as the request starts; the text was already read above.
        editTextMessage.setText("")
    }

    private fun editMessage(message: Message) {
        // The snapshot is taken before updateMessage, so a failed edit can restore the old text;
        // with no match there is nothing to restore.
        val currentMessage = adapter.items.firstOrNull { it.id == message.id }
        adapter.updateMessage(message)
        AnalyticsTracker.logEvent("Clicked", "Messenger Details - Edit Message")
        viewModel.editMessage(conversationId, message) {
            if (it == null) {
                if (currentMessage != null) {
                    adapter.updateMessage(currentMessage)
                }
                Snackbar.make(
                        recyclerView,
                        R.string.messages_error_edit,
                        Snackbar.LENGTH_LONG
                ).setAction(R.string.error_button) { editMessage(message)}
                        .styleSnackbar()
                        .show()
            }
        }

        editTextMessage.setText("")
        // Clearing this returns the send button to sending new messages.
        editingMessage = null
    }



    override fun onSuccess(result: List<Message>) {
        if (!this::conversationId.isInitialized) {
            result.firstOrNull()?.conversationId?.let { conversationId = it }
        }
        recyclerView.submitItems(result, result.lastOrNull()?.id)
        progressBar.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Hides the spinner, turns off the list footer and offers a retry that restarts loading from
     * the first page.
     */
    override fun onError(error: NetworkError) {
        progressBar.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        adapter.showFooter = false
        adapter.notifyDataSetChanged()
        Snackbar.make(
                recyclerView,
                error.defaultErrorMessage(),
                Snackbar.LENGTH_LONG
        ).setAction(R.string.error_button) {
            // Clearing first keeps the reloaded first page from being added to rows still on
            // screen.
            adapter.items.clear()
            viewModel.loadMessages()
        }
                .styleSnackbar()
                .show()
        // Logged as soon as the error is shown, not on any tap.
        AnalyticsTracker.logEvent("Clicked", "Error_50x_Close")
    }

    private fun openProfile(id: String) {
        val intent = ProfileActivity.createIntent(applicationContext, id)
        startActivity(intent)
        AnalyticsTracker.logEvent("Clicked", "Messenger Details - View Profile")
    }

    private fun handleUpdate(event: MessageEvent) {
        // Only the first non-null field is handled, in this order: profile, view request, then
        // message options.
        when {
            event.profileUserId != null -> openProfile(event.profileUserId)
            event.viewMessageId != null -> handleViewRequest(event.viewMessageId)
            event.message != null -> showMessageOptions(event.message)
        }
    }

    private fun showMessageOptions(message: Message) {
        val alertDialog = AlertDialog.Builder(this, R.style.WhiteDialog)
        // Positions follow R.array.message_edit: 0 starts editing, 1 asks to delete, and any other
        // index only dismisses.
        alertDialog.setItems(R.array.message_edit) { di, i ->
            when(i) {
                0 -> startEditing(message)
                1 -> showDeleteDialog(message)
            }
            di.dismiss()
        }
        alertDialog.create().show()
    }

    private fun showDeleteDialog(message: Message) {
        AlertDialog.Builder(this, R.style.WhiteDialog)
                .setTitle(R.string.remove_message_dialog_title)
                .setPositiveButton(R.string.alert_title_delete) { dialogInterface, _ ->
                    viewModel.deleteMessage(conversationId, message.id)
                    // The row is removed at once; unlike editMessage, no result is awaited and
                    // nothing is restored.
                    adapter.removeMessage(message.id)

                    AnalyticsTracker.logEvent("Clicked", "Messenger Details - Delete Message")
                    dialogInterface.dismiss()
                }
                .setNegativeButton(R.string.alert_title_cancel) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .create()
                .show()
    }

    /**
     * Only fills the input and marks the message; nothing is sent until the send button is
     * pressed.
     */
    private fun startEditing(message: Message) {
        editTextMessage.setText(message.text)
        editingMessage = message
    }

    private fun handleViewRequest(viewMessageId: String) {
        viewModel.viewMessage(conversationId, viewMessageId)
    }
}
