/*
 * Shows the comments of one document as a paged list and lets the user write, reply to, edit,
 * like, unlike, delete and report comments. onCreate stores the document id in
 * DocumentCommentViewModel, observes its comments through ConversationView, and requests the first
 * page. Results arrive in onSuccess and failures in onError. The endless scroll listener appends a
 * Dismissed placeholder row and requests the page after its tag; onSuccess or onError removes that
 * row again. Adapter clicks arrive as CommentAction values in handleAction. The view model's
 * replyToComment and editingComment fields decide where sendComment puts a saved comment.
 */
package com.talberex.document.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.GlideApp
import app.support.AnalyticsTracker
import app.support.UserSession
import app.support.ViewUtils
import app.ui.binding.ActivityDocumentCommentsBinding
import app.ui.binding.ViewDialogCommentSettingsBinding
import app.upload.BaseActivity
import app.upload.ConversationView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.Comment
import com.talberex.common.models.Feedback
import com.talberex.common.models.NetworkError
import com.talberex.common.models.User
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.EndlessScrollListener
import com.talberex.common.views.SignInRequiredDialog
import com.talberex.user.views.ProfileActivity
import com.talberex.user.views.SignInActivity
import app.document.lists.CommentItem
import app.document.lists.CommentsAdapter
import app.document.lists.ReportContentView
import document.viewmodels.DocumentCommentViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DocumentCommentsActivity : BaseActivity(), ConversationView<List<Comment>>, SignInRequiredDialog.SignInListener {

    companion object {
        /**
         * Request code passed to startActivityForResult when onSignIn opens the sign-in screen.
         */
        private const val SIGN_IN_REQUEST_CODE = 42
        /**
         * Passed to EndlessScrollListener as its constructor threshold for calling onLoadMore.
         */
        private const val VISIBLE_THRESHOLD = 5

        /**
         * The extra keys written here are read back by onCreate ("documentId") and by onSuccess on
         * the first page ("write", "answer", "seeAnswers"). answerTo is a comment id.
         */
        fun newIntent(
            context: Context,
            documentId: String,
            displayTextArea: Boolean,
            answerTo: String?,
            seeAnswers: Boolean
        ): Intent =
            Intent(context, DocumentCommentsActivity::class.java).apply {
                putExtra("documentId", documentId)
                putExtra("write", displayTextArea)
                putExtra("answer", answerTo)
                putExtra("seeAnswers", seeAnswers)
            }
    }

    private val binding: ActivityDocumentCommentsBinding by lazy { ActivityDocumentCommentsBinding.inflate(layoutInflater) }
    private val adapter: CommentsAdapter by lazy { CommentsAdapter(click = this::handleAction) }
    /**
     * Created without synchronization on first access, which happens in onCreate.
     */
    private val viewModel: DocumentCommentViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }
    private val scrollListener = object : EndlessScrollListener(VISIBLE_THRESHOLD) {
        // Sets loading, then appends a Dismissed row as a loading placeholder at the end of the
        // list. It then fetches the page after tag, the id of the last comment received. onSuccess
        // and onError remove that row and clear loading.
        override fun onLoadMore() {
            loading = true
            adapter.list.add(CommentItem.Dismissed)
            adapter.notifyItemInserted(adapter.list.lastIndex)
            viewModel.fetchComments(tag)
        }
    }

    /**
     * The sheets are kept in fields so that opening a new one can dismiss the old one, and so
     * onDestroy can dismiss whatever is still attached.
     */
    private var commentSettingsDialog: BottomSheetDialog? = null
    private var reportDialog: BottomSheetDialog? = null
    private var reasonsDialog: BottomSheetDialog? = null

    override fun getScreenName() = "DOCUMENT_COMMENTS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // Without a documentId extra, onCreate returns here, so the screen shows an empty layout
        // and nothing is fetched.
        intent.extras?.getString("documentId")?.apply {
            viewModel.documentId = this
        } ?: return
        setSupportActionBar(binding.toolbar)
        setTitle(R.string.document_comment_label)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        binding.recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(scrollListener)
        // Keep the app bar below the status bar and the bottom bar above the navigation bar
        binding.appbar.setOnApplyWindowInsetsListener { view, insets ->
            view.setPadding(view.paddingLeft, insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)
            insets
        }
        binding.frameLayout.setOnApplyWindowInsetsListener { view, insets ->
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.systemWindowInsetBottom)
            insets
        }

        // The observer is registered before the first fetch so that the first result reaches
        // onSuccess or onError.
        ConversationView.ResultsListenerDefaults.observe(this, viewModel.comments)
        // A null tag requests the first page; later pages pass scrollListener.tag instead.
        viewModel.fetchComments(null)

        binding.buttonSend.setOnClickListener {
            sendComment()
        }
        binding.closeAnswer.setOnClickListener {
            // Leaves reply mode, so the next send becomes a new top-level comment unless an edit
            // is pending.
            viewModel.replyToComment = null
            binding.answerTo.visibility = View.GONE
            binding.closeAnswer.visibility = View.GONE
        }

        // When nobody is signed in, the avatar URL is built from a User with an empty id.
        GlideApp.with(applicationContext).load(ImageUrls.userImageUrl(User(UserSession.currentUser?.id ?: ""), ImageUrls.ImageSize.SMALL))
            .transform(CircleCrop())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(binding.author)
    }

    override fun onDestroy() {
        // Detaches the scroll listener and dismisses all three sheets before the window goes away.
        binding.recyclerView.removeOnScrollListener(scrollListener)
        commentSettingsDialog?.dismiss()
        reportDialog?.dismiss()
        reasonsDialog?.dismiss()
        super.onDestroy()
    }

    private fun showReplyTo(commentId: String) {
        focusEditComment()
        // Only top-level Item rows are searched, not Answer rows. If nothing matches,
        // replyToComment becomes null and sendComment treats the text as a new comment or an edit.
        val comment = adapter.list.filterIsInstance<CommentItem.Item>().find { item ->
            item.comment.id == commentId
        }?.comment
        viewModel.replyToComment = comment
        binding.answerTo.apply {
            visibility = View.VISIBLE
            text = getString(R.string.document_comment_reply_to, comment?.author?.displayName)
        }
        binding.closeAnswer.visibility = View.VISIBLE
    }

    /**
     * Sends the unlike request and updates the row at once, without waiting for the server. likes
     * is copied into a new ArrayList, so the current user's id is removed from the copy and the
     * shown Comment is left unchanged. Signed-out users get the sign-in dialog instead.
     */
    private fun dislikeComment(comment: Comment) {
        if (UserSession.currentUser == null) {
            AnalyticsTracker.logEvent("Clicked", "Request for connection - Comment - Like - Show")

            val signInRequiredDialog = SignInRequiredDialog()
            signInRequiredDialog.listener = this
            signInRequiredDialog.reason = SignInRequiredDialog.SignInReason.LIKE_COMMENT
            signInRequiredDialog.show(supportFragmentManager, "SIGNIN_DIALOG")
        } else {
            viewModel.dislikeComment(comment.id)
            AnalyticsTracker.logEvent("Clicked", "Comment - Dislike")

            val likes = ArrayList(comment.likes ?: emptyList())
            UserSession.currentUser?.id?.let { userId ->
                likes.remove(userId)
            }
            adapter.updateComment(comment.copy(likes = likes))
        }
    }

    /**
     * Inserts the children in order directly below the parent. For example, a parent at position 3
     * with two children gets rows 4 and 5. The parent row is then replaced with displaySeeAnswers
     * = false.
     */
    private fun expandAnswers(position: Int, comment: Comment) {
        comment.children?.forEachIndexed { index, item ->
            adapter.list.add(position + index + 1, CommentItem.Answer(item))
            adapter.notifyItemInserted(position + index + 1)
        }
        adapter.list[position] = CommentItem.Item(comment.copy(displaySeeAnswers = false))
        adapter.notifyItemChanged(position)
    }

    /**
     * Builds a fresh settings sheet for the tapped comment. Edit and delete are hidden unless the
     * current user's id equals the author's id; report is always available.
     */
    private fun showCommentSettings(comment: Comment) {
        val dialogBinding = ViewDialogCommentSettingsBinding.inflate(
            LayoutInflater.from(applicationContext),
            null,
            false
        )
        commentSettingsDialog?.dismiss()
        commentSettingsDialog = BottomSheetDialog(this).apply {
            setContentView(dialogBinding.root)
            if (UserSession.currentUser?.id != comment.author?.id) {
                dialogBinding.editComment.visibility = View.GONE
                dialogBinding.deleteComment.visibility = View.GONE
            }
        }
        dialogBinding.editComment.setOnClickListener {
            // The sheet is only hidden here; it is dismissed when the next settings sheet opens or
            // in onDestroy.
            commentSettingsDialog?.hide()

            binding.editComment.setText(comment.content)
            focusEditComment()
            // Setting editingComment makes sendComment replace this comment's row instead of
            // inserting a new one.
            viewModel.editingComment = comment
        }
        dialogBinding.deleteComment.setOnClickListener {
            AlertDialog.Builder(this, R.style.WhiteDialog)
                .setTitle(R.string.alert_title_delete)
                .setPositiveButton(R.string.document_comment_delete) { dialogInterface, _ ->
                    viewModel.delete(comment)
                    // The row is removed right away, without waiting for the delete result.
                    adapter.removeComment(comment)
                    dialogInterface.dismiss()
                    commentSettingsDialog?.hide()
                }
                .setNegativeButton(R.string.alert_title_cancel) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    commentSettingsDialog?.hide()
                }
                .create().show()
        }
        dialogBinding.reportComment.setOnClickListener {
            showReportDialog(comment.id)
        }
        commentSettingsDialog?.show()
    }

    /**
     * Uses two sheets. reportDialog holds the ReportContentView, and reasonsDialog holds its
     * reasonsView, which the view shows and hides through onVisibilityChanged.
     */
    private fun showReportDialog(commentId: String) {
        val dialog = BottomSheetDialog(this)
        reportDialog?.dismiss()
        reportDialog = dialog
        val reportView = ReportContentView(this@DocumentCommentsActivity)
        reportView.setListener(object : ReportContentView.ReportContentListener {
            override fun onReportSubmitted(feedback: Feedback?, customReason: String?) {
                // A null feedback means no reason was chosen: nothing is sent and the report sheet
                // just hides.
                if (feedback != null) {
                    viewModel.sendReport(commentId, feedback, customReason)
                    ViewUtils
                        .styleSnackbar(
                            Snackbar
                                .make(
                                    binding.recyclerView,
                                    R.string.report_send_message,
                                    Snackbar.LENGTH_SHORT
                                )
                        )
                        .show()

                    AnalyticsTracker.logEvent("Clicked", "Comment_Send_Report")
                }
                reportDialog?.hide()
            }

            override fun onVisibilityChanged(shouldDisplay: Boolean) {
                if (shouldDisplay) reasonsDialog?.show() else reasonsDialog?.hide()
            }

            override fun onCancelled() {
                reportDialog?.hide()
            }
        })
        dialog.setContentView(reportView)
        // The previous reasons sheet is dismissed before a new one is bound to this report view.
        reasonsDialog?.dismiss()
        reasonsDialog = BottomSheetDialog(this)
        reasonsDialog?.setContentView(reportView.reasonsView)
        reportDialog?.show()
    }

    private fun openProfile(userId: String) {
        startActivity(ProfileActivity.createIntent(this, userId))
    }

    private fun focusEditComment() {
        // Asks for the soft keyboard on the comment field, then moves focus to it.
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(binding.editComment, InputMethodManager.SHOW_IMPLICIT)
        binding.editComment.requestFocus()
    }

    /**
     * Mirrors dislikeComment: the like request is sent and the current user's id is appended to a
     * copy of likes, which is shown immediately.
     */
    private fun likeComment(comment: Comment) {
        if (UserSession.currentUser == null) {
            AnalyticsTracker.logEvent("Clicked", "Request for connection - Comment - Like - Show")

            val signInRequiredDialog = SignInRequiredDialog()
            signInRequiredDialog.listener = this
            signInRequiredDialog.reason = SignInRequiredDialog.SignInReason.LIKE_COMMENT
            signInRequiredDialog.show(supportFragmentManager, "SIGNIN_DIALOG")
        } else {
            viewModel.addLikeForComment(comment.id)
            AnalyticsTracker.logEvent("Clicked", "Comment - Like")

            val likes = ArrayList(comment.likes ?: emptyList())
            UserSession.currentUser?.id?.let { userId ->
                likes.add(userId)
            }
            adapter.updateComment(comment.copy(likes = likes))
        }
    }

    /**
     * The first non-null field wins, checked in the order replyTo, like, dislike, expand,
     * settingsComment, profileId; any other set fields are ignored.
     */
    private fun handleAction(action: CommentAction) {
        when {
            action.replyTo != null -> {
                showReplyTo(action.replyTo)
            }
            action.like != null -> {
                likeComment(action.like)
            }
            action.dislike != null -> {
                dislikeComment(action.dislike)
            }
            action.expand != null -> {
                val (position, comment) = action.expand
                expandAnswers(position, comment)
            }
            action.settingsComment != null -> {
                showCommentSettings(action.settingsComment)
            }
            action.profileId != null -> {
                openProfile(action.profileId)
            }
        }
    }

    /**
     * Runs in lifecycleScope, so the suspend call to the view model is cancelled with the
     * activity. The keyboard is hidden even when the text is blank, and blank text sends nothing.
     */
    private fun sendComment() = lifecycleScope.launch {
        val content = binding.editComment.text.toString()
        ViewUtils.hideKeyboard(this@DocumentCommentsActivity, binding.editComment)
        if (content.isNullOrBlank()) return@launch
        val result = viewModel.sendComment(content)
        if (result.isSuccessful) {
            // When both are set, reply mode takes priority over edit mode.
            if (viewModel.replyToComment != null) {
                adapter.addAnswer(viewModel.replyToComment!!, result.get())
                binding.recyclerView.requestFocus()
            } else if (viewModel.editingComment != null) {
                // The edited row keeps the old comment's displaySeeAnswers flag, falling back to
                // true.
                adapter.updateComment(
                    result.get().copy(
                        displaySeeAnswers = viewModel.editingComment?.displaySeeAnswers ?: true)
                )
            } else {
                // New top-level comments go first, and the list scrolls to them.
                adapter.list.add(0, CommentItem.Item(result.get()))
                adapter.notifyItemInserted(0)
                binding.recyclerView.requestFocus()
                binding.recyclerView.scrollToPosition(0)
            }
            // State and text are cleared only on success, so after a failure the draft and the
            // reply or edit mode stay in place for another try.
            viewModel.replyToComment = null
            viewModel.editingComment = null
            binding.answerTo.visibility = View.GONE
            binding.closeAnswer.visibility = View.GONE
            binding.editComment.setText("")
        } else {
            // When the result carries no error, a NetworkError with code 599 is used so that
            // onError still shows a message.
            onError(result.error ?: NetworkError(errorCode = 599))
        }
    }

    override fun onSuccess(result: List<Comment>) {
        // Checked before any change, so it is true only for the first page.
        val emptyList = adapter.list.isEmpty()
        // startPosition is the index of the last real row, and new rows go after it. For example,
        // with 20 comments plus the placeholder, lastIndex is 20. Removing the placeholder makes
        // it 19, so the new rows land at 20, 21 and so on. On an empty list lastIndex is -1, so
        // the first comment goes to 0.
        var startPosition = when (adapter.list.lastOrNull()) {
            is CommentItem.Dismissed -> {
                adapter.list.removeLast()
                // After removeLast, lastIndex + 1 is the position the placeholder occupied.
                adapter.notifyItemRemoved(adapter.list.lastIndex + 1)
                adapter.list.lastIndex
            }
            else -> adapter.list.lastIndex
        }
        result.forEachIndexed { index, item ->
            adapter.list.add(startPosition + index + 1, CommentItem.Item(item))
            adapter.notifyItemInserted(startPosition + index + 1)
        }
        scrollListener.loading = false
        // The last id of this page becomes the cursor for the next fetch. An empty page disables
        // further loading.
        scrollListener.tag = result.lastOrNull()?.id
        scrollListener.enabled = result.isNotEmpty()

        // The intent's write, answer and seeAnswers options are applied once, when the first page
        // arrives.
        if (emptyList) {
            val answerId = intent.getStringExtra("answer")
            val write = intent.getBooleanExtra("write", false)
            if (write) {
                focusEditComment()
            }
            // With seeAnswers, the named comment's answers are expanded in place. Otherwise a
            // given answer id opens reply mode for that comment.
            if (intent.getBooleanExtra("seeAnswers", false) && answerId != null) {
                adapter.list.indexOfFirst { item ->
                    item is CommentItem.Item && item.comment.id == answerId
                }.apply {
                    if (this >= 0) {
                        val comment = (adapter.list[this] as CommentItem.Item).comment
                        // A comment without children is left collapsed.
                        if (comment.children != null) {
                            expandAnswers(this, comment)
                            adapter.list[this] = CommentItem.Item(comment.copy(displaySeeAnswers = false))
                            adapter.notifyItemChanged(this)
                        }
                    }
                }
            } else if (answerId != null) {
                showReplyTo(answerId)
            }
        }
    }

    override fun onSignIn(reason: SignInRequiredDialog.SignInReason?) {
        // Opens the sign-in screen for a result, using SIGN_IN_REQUEST_CODE.
        startActivityForResult(SignInActivity.createIntent(applicationContext, true), SIGN_IN_REQUEST_CODE)
    }

    /**
     * Built by CommentsAdapter with one field set per click. handleAction dispatches on the first
     * non-null field.
     */
    class CommentAction(
        val replyTo: String? = null,
        val settingsComment: Comment? = null,
        val like: Comment? = null,
        val dislike: Comment? = null,
        val expand: Pair<Int, Comment>? = null,
        val profileId: String? = null,
    )

    /**
     * If a page load was in progress, the placeholder row is removed and loading is cleared, so
     * the next scroll can request the same page again. The snackbar falls back to a fixed text
     * when the error has no message.
     */
    override fun onError(error: NetworkError) {
        if (adapter.list.lastOrNull() is CommentItem.Dismissed) {
            adapter.list.removeLast()
            adapter.notifyItemRemoved(adapter.list.lastIndex + 1)
            scrollListener.loading = false
        }
        ViewUtils.styleSnackbar(
            Snackbar.make(
                binding.recyclerView,
                error.errorMessage ?: "Error fetching comments",
                Snackbar.LENGTH_SHORT
            ), R.color.cherry
        ).show()
    }
}
