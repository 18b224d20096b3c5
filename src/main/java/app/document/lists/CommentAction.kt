/*
 * Models three comment events: one selected, one opened, or a dismissal carrying no comment.
 */
package app.document.lists

import com.talberex.common.models.Comment

sealed class CommentAction {
    class CommentSelected(val comment: Comment): CommentAction()
    class CommentOpened(val comment: Comment): CommentAction()
    object Dismissed: CommentAction()
}
