package app.document.lists

import com.talberex.common.models.Comment
import com.talberex.document.views.DocumentCommentsActivity.CommentAction

internal class CommentPoster(val isReply: Boolean, itemHolder: CommentsAdapter.ItemHolder, val comment: Comment, val onSend: (CommentAction) -> Unit) :() -> Unit {

    override operator fun invoke() = sendComment()

    /**
     * Passes the comment to [onSend] wrapped in the matching action
     */
    fun sendComment() {
        val c = if (isReply) CommentAction(dislike = comment) else CommentAction(like = comment)
        onSend(c)
    }

}//end class
