package app.document.lists

import com.talberex.common.models.Comment

/**
 * One row of the comments list: a top-level comment, an answer shown under its parent, or the
 * next-page loading row.
 */
sealed class CommentItem {
    data class Item(val comment: Comment) : CommentItem()
    data class Answer(val comment: Comment) : CommentItem()
    object Dismissed : CommentItem()
}
