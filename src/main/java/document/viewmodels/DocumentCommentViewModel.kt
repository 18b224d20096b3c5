/*
 * Keeps the comments of one document for a screen: fetchComments fills the observable comments
 * stream, while the other methods send, edit, like, delete or report comments through the
 * repository. documentId is lateinit, so it must be set before any of these calls that read it.
 */
package document.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.upload.BaseViewModel
import com.talberex.common.models.Comment
import com.talberex.common.models.Feedback
import com.talberex.common.models.ResponseWrapper
import com.talberex.common.network.CommentsRepository
import kotlinx.coroutines.launch

class DocumentCommentViewModel(
    private val commentsRepository: CommentsRepository)
    : BaseViewModel() {

    private val commentsData: MutableLiveData<ResponseWrapper<List<Comment>>> = MutableLiveData()
    lateinit var documentId: String

    val comments: LiveData<ResponseWrapper<List<Comment>>>
        get() = commentsData

    var editingComment: Comment? = null
    var replyToComment: Comment? = null


    fun fetchComments(rootId: String?) {
        // The result goes into commentsData, so callers observe it through comments instead of
        // getting a return value.
        request(commentsData) { commentsRepository.getComments(documentId, rootId, 30) }
    }


    suspend fun sendComment(content: String): ResponseWrapper<Comment> {
        val commentToUpdate = editingComment?.id
        // Editing wins: a non-null editingComment id updates that comment; otherwise a new comment
        // is posted, with replyToComment's id as parent, or null when no reply target is set.
        return commentToUpdate?.let {
            network { commentsRepository.updateComment(documentId, it, content) }
        } ?: network { commentsRepository.replyToComment(documentId, content, replyToComment?.id) }
    }

    fun addLikeForComment(commentId: String) = viewModelScope.launch {
        network { commentsRepository.likeComment(commentId) }
    }

    fun dislikeComment(commentId: String) = viewModelScope.launch {
        network { commentsRepository.likeComment(commentId) }
    }

    fun delete(comment: Comment) = viewModelScope.launch {
        network { commentsRepository.deleteComment(comment.id) }
    }

    fun sendReport(commentId: String, feedback: Feedback, message: String?) {
        launch {
            network { commentsRepository.reportFeedback(commentId, feedback, message) }
        }
    }

}
