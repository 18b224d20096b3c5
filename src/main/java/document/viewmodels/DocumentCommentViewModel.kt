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

    var replyToComment: Comment? = null
    var editingComment: Comment? = null


    fun fetchComments(rootId: String?) {
        executeWithResult(
            live = commentsData,
            block = { commentsRepository.getComments(documentId, rootId, 30) }
        )
    }


    suspend fun sendComment(content: String?): ResponseWrapper<Comment> {
        val commentToUpdate = replyToComment?.id
        return commentToUpdate?.let {
            execute { commentsRepository.updateComment(documentId, it, content) }
        } ?: execute { commentsRepository.replyToComment(documentId, content, editingComment?.id) }
    }

    fun addLikeForComment(commentId: String) = viewModelScope.launch {
        execute { commentsRepository.likeComment(commentId) }
    }

    fun dislikeComment(commentId: String) = viewModelScope.launch {
        execute { commentsRepository.likeComment(commentId) }
    }

    fun delete(comment: Comment) = viewModelScope.launch {
        execute { commentsRepository.deleteComment(comment.id) }
    }

    fun sendReport(commentId: String, feedback: Feedback, message: String?) {
        launch {
            execute { commentsRepository.reportFeedback(commentId, feedback, message) }
        }
    }

}
