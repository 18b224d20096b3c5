/*
 * Shows a document's comments in a RecyclerView: top-level comments, answers indented beneath
 * them, and a spinning row for loading the next page, each picked by the type of its entry in the
 * public list. The holders fill views from a Comment and turn every tap into a CommentAction
 * passed to the click callback, so the screen decides what to do. The methods addAnswer,
 * updateComment and removeComment change the list and post the matching notify call themselves.
 * Callers that edit the list directly must do their own notifying.
 */
package app.document.lists

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.di.withContext
import app.document.detail.DocumentViewHolder.PressScaleTouchListener
import app.support.FormatUtils
import app.support.UserSession
import app.support.ViewUtils
import app.ui.binding.ItemDocumentCommentBinding
import app.ui.binding.ItemLoadingNextPageBinding
import com.talberex.R
import com.talberex.common.models.Comment
import com.talberex.common.models.User
import com.talberex.common.network.ImageUrls
import com.talberex.common.network.ImageUrls.ImageSize
import com.talberex.document.views.DocumentCommentsActivity.CommentAction
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * The list is public and mutable, and it is the only data source. Its order is the display order,
 * with answers placed directly after their parent.
 */
class CommentsAdapter(
    val list: MutableList<CommentItem> = mutableListOf(),
    private val click: (CommentAction) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = list.size
    /**
     * This mapping ties each CommentItem subtype to one holder type: Item to ItemHolder, Answer to
     * AnswerHolder, Dismissed to LoadingHolder. The casts in onBindViewHolder depend on it.
     */
    override fun getItemViewType(position: Int): Int = when(list[position]) {
        is CommentItem.Item -> ITEM_OPENED
        is CommentItem.Answer -> ITEM_SELECTED
        is CommentItem.Dismissed -> ITEM_LOADING
    }

    companion object {
        const val ITEM_OPENED = 1
        const val ITEM_SELECTED = 2
        const val ITEM_LOADING = 3
    }

    /**
     * Each cast assumes the holder at this position was made for the same entry type. A list
     * change without a notify call could bind a mismatched entry and throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            // Top-level comment
            is ItemHolder -> holder.bind((list[position] as CommentItem.Item).comment, click)
            // Answer to a comment
            is AnswerHolder -> holder.bind((list[position] as CommentItem.Answer).comment, click)
            // Next page loader starts spinning
            is LoadingHolder -> holder.startAnimation()
        }
    }

    /**
     * Any view type other than ITEM_SELECTED or ITEM_LOADING falls to the top-level comment
     * holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            // Create answer item view ...
            ITEM_SELECTED -> {
                val binding = ItemDocumentCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                AnswerHolder(binding).apply {
                    // Indent the answer's avatar below its parent comment ...
                    val currentLayoutParams = this.binding.avatar.layoutParams as ConstraintLayout.LayoutParams
                    // The margin is set once, when the holder is created. Since bind never touches
                    // it, the indent stays through recycling, and it never reaches top-level
                    // holders, which come from a separate view-type pool.
                    currentLayoutParams.marginStart = ViewUtils.dpToPx(parent.context, 54)
                    this.binding.avatar.layoutParams = currentLayoutParams
                }
            }
            // Create next page loading item view ...
            ITEM_LOADING -> ItemLoadingNextPageBinding.inflate(LayoutInflater.from(parent.context), parent, false).run { LoadingHolder(this) }
            // Create top-level comment item view ...
            else -> ItemDocumentCommentBinding.inflate(LayoutInflater.from(parent.context), parent, false).run { ItemHolder(this) }
        }
    }

    /** Holder for a top-level comment **/
    class ItemHolder(private val binding: ItemDocumentCommentBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Each call rewrites every text, visibility and listener, because recycled holders still
         * carry the previous comment's state.
         */
        fun bind(comment: Comment, click : (CommentAction) -> Unit) {
            binding.apply {
                val context = root.context
                // Setup comment author avatar ...
                withContext(context)
                    .load(ImageUrls.userImageUrl(User(comment.author?.id ?: ""), ImageSize.SMALL))
                    .transform(CircleCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(avatar)
                author.text = comment.author?.displayName
                author.setOnClickListener {
                    click(CommentAction(profileId = comment.author?.id))
                }
                avatar.setOnClickListener {
                    click(CommentAction(profileId = comment.author?.id))
                }
                // Setup time when comment posted ...
                time.text = comment.getDate(comment.posted)?.let { FormatUtils.formatRelativeTime(context, it, true) } ?: ""
                // Open comment click listener ...
                layoutComment.setOnClickListener {
                    click(CommentAction(settingsComment = comment))
                }
                // Setup text ...
                textComment.text = comment.content
                // Get comment "likes" to display number of likes and set like icon ...
                val likes = comment.likes
                // A null likes list counts as 0, so the count text and its visibility on the next
                // lines both treat null as "no likes".
                numberLikes.text = ViewUtils.getQuantityString(context, "document_comment_likes", likes?.size ?: 0)
                // The answer count comes from childrenCount, not from the size of children.
                buttonSeeAnswers.text = ViewUtils.getQuantityString(context, "document_comment_answers", comment.childrenCount)
                numberLikes.isVisible = (likes?.size ?: 0) > 0
                val isLiked = likes?.contains(UserSession.currentUser?.id) ?: false
                val likedIcon = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_document_liked, null)
                val unlikedIcon = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_document_like, null)
                // icon1 matches the current like state and icon2 the opposite one. For example, a
                // liked comment gets icon1 = liked and icon2 = unliked.
                val icon1 = if (isLiked) likedIcon else unlikedIcon
                val icon2 = if (isLiked) unlikedIcon else likedIcon
                // Post/clear like click listener ...
                val listener = PressScaleTouchListener(buttonLike, icon1, icon2, CommentPoster(isLiked, this@ItemHolder, comment, click))
                // Set like icon to current drawable ...
                buttonLike.setImageDrawable(if (isLiked) likedIcon else unlikedIcon)
                // Without a signed-in user a tap on like is passed straight to the click callback ...
                if (UserSession.currentUser?.id != null) {
                    // The click listener is cleared before the touch listener is set. Otherwise a
                    // listener left from an earlier signed-out bind of this recycled view would
                    // still fire.
                    buttonLike.setOnClickListener(null)
                    buttonLike.setOnTouchListener(listener)
                } else {
                    buttonLike.setOnTouchListener(null)
                    // When no one is signed in, the like button always sends like, whatever the
                    // state. The touch listener is removed first for the same recycling reason.
                    buttonLike.setOnClickListener { click(CommentAction(like = comment)) }
                }
                // Open reply screen click listener ...
                buttonAnswer.setOnClickListener {
                    // A top-level comment is replied to through its own id. Answers use their
                    // parentId instead, so replies stay in one thread.
                    click(CommentAction(replyTo = comment.id))
                }
                // Option "See answers" visible when the comment may show its answers and has any ...
                val isSeeAnswersExisting = comment.displaySeeAnswers && comment.childrenCount > 0
                buttonSeeAnswers.isVisible = isSeeAnswersExisting
                imageSeeAnswers.isVisible = isSeeAnswersExisting
                // See reply click listener ...
                if (comment.children != null) {
                    buttonSeeAnswers.setOnClickListener {
                        // adapterPosition is read when the tap happens, not at bind time, so it
                        // reflects rows inserted or removed since then. It can be NO_POSITION (-1)
                        // if the row is being removed.
                        click(CommentAction(expand = Pair(adapterPosition, comment)))
                    }
                    imageSeeAnswers.setOnClickListener {
                        click(CommentAction(expand = Pair(adapterPosition, comment)))
                    }
                } else {
                    // With children null, the buttons can still be visible (visibility depends
                    // only on displaySeeAnswers and childrenCount), but a tap does nothing.
                    buttonSeeAnswers.setOnClickListener(null)
                    imageSeeAnswers.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * Nothing happens if the parent is not in the list as a top-level entry. For example, a parent
     * at index 3 with childrenCount 2 gets the answer at index 4 and is then replaced at index 3
     * by a copy with childrenCount 3. The new count is based on the passed parent, not on the
     * stored entry.
     */
    fun addAnswer(parent: Comment, comment: Comment) {
        // Insert the answer right after its parent and bump the parent's answer count ...
        val index = list.indexOfFirst { it is CommentItem.Item && it.comment.id == parent.id }
        if (index >= 0) {
            // The insert goes after the parent, so the parent's index is still valid for the
            // replacement that follows.
            list.add(index + 1, CommentItem.Answer(comment))
            notifyItemInserted(index + 1)
            list[index] = CommentItem.Item(parent.copy(childrenCount = parent.childrenCount + 1))
            notifyItemChanged(index)
        }
    }

    /**
     * Both indices are found before any change. Replacing an entry does not shift positions, so
     * each index stays correct. Only the first top-level match and the first answer match with
     * this id are updated.
     */
    fun updateComment(comment: Comment) {
        val index = list.indexOfFirst { it is CommentItem.Item && it.comment.id == comment.id }
        val answerIndex = list.indexOfFirst { it is CommentItem.Answer && it.comment.id == comment.id }
        if (index >= 0) {
            list[index] = CommentItem.Item(comment)
            notifyItemChanged(index)
        }
        if (answerIndex >= 0) {
            list[answerIndex] = CommentItem.Answer(comment)
            notifyItemChanged(answerIndex)
        }
    }

    /**
     * This removes at most one top-level entry and one answer entry with the comment's id. Answers
     * listed under a removed top-level comment stay in the list.
     */
    fun removeComment(comment: Comment) {
        val index = list.indexOfFirst { it is CommentItem.Item && it.comment.id == comment.id }
        val answerIndex = list.indexOfFirst { it is CommentItem.Answer && it.comment.id == comment.id }
        if (index >= 0) {
            list.removeAt(index)
            notifyItemRemoved(index)
        }
        if (answerIndex >= 0) {
            list.removeAt(answerIndex)
            notifyItemRemoved(answerIndex)
        }
    }

    /** Holder for an answer to a comment **/
    class AnswerHolder(val binding: ItemDocumentCommentBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * This works like ItemHolder.bind with three differences: there is no answer count,
         * replies go to the parent comment, and the like tap is decided inline.
         */
        fun bind(comment: Comment, click: (CommentAction) -> Unit) {
            binding.apply {
                val context = root.context
                // Setup reply avatar ...
                withContext(context)
                    .load(ImageUrls.userImageUrl(User(comment.author?.id ?: ""), ImageSize.SMALL))
                    .transform(CircleCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(avatar)
                author.text = comment.author?.displayName
                author.setOnClickListener {
                    click(CommentAction(profileId = comment.author?.id))
                }
                avatar.setOnClickListener {
                    click(CommentAction(profileId = comment.author?.id))
                }
                // Setup time when comment posted ...
                time.text = comment.getDate(comment.posted)?.let { FormatUtils.formatRelativeTime(context, it, true) } ?: ""
                // Setup text ...
                textComment.text = comment.content
                layoutComment.setOnClickListener {
                    click(CommentAction(settingsComment = comment))
                }
                // Get comment "likes" to display number of likes and set like icon ...
                val likes = comment.likes
                numberLikes.text = ViewUtils.getQuantityString(context, "document_comment_likes", likes?.size ?: 0)
                numberLikes.isVisible = (likes?.size ?: 0) > 0
                val isLiked = likes?.contains(UserSession.currentUser?.id) ?: false
                // Set icon according it like state ...
                val likedIcon = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_document_liked, null)
                val unlikedIcon = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_document_like, null)
                val icon1 = if (isLiked) likedIcon else unlikedIcon
                val icon2 = if (isLiked) unlikedIcon else likedIcon
                // Post/clear like click listener ...
                val listener = PressScaleTouchListener(buttonLike, icon1, icon2) {
                    if (isLiked) {
                        click(CommentAction(dislike = comment))
                    } else {
                        click(CommentAction(like = comment))
                    }
                }
                buttonLike.setImageDrawable(if (isLiked) likedIcon else unlikedIcon)
                // The listener is swapped for the same reasons as in ItemHolder. Signed-out taps
                // always send like.
                if (UserSession.currentUser?.id != null) {
                    buttonLike.setOnClickListener(null)
                    buttonLike.setOnTouchListener(listener)
                } else {
                    buttonLike.setOnTouchListener(null)
                    buttonLike.setOnClickListener { click(CommentAction(like = comment)) }
                }
                // Open reply screen click listener ...
                buttonAnswer.setOnClickListener {
                    // Replying to an answer targets its parentId, so the new answer joins the
                    // top-level comment's thread.
                    click(CommentAction(replyTo = comment.parentId))
                }
                // This item is answer so it should not have see answers button ...
                buttonSeeAnswers.isVisible = false
                imageSeeAnswers.isVisible = false
            }
        }
    }

    class LoadingHolder(private val binding: ItemLoadingNextPageBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Every bind builds and starts a new animator on the same image view.
         */
        fun startAnimation() {
            // One full turn takes 1000 ms and restarts from 0 forever. With
            // AccelerateInterpolator, each turn starts slowly, speeds up, and then jumps back to
            // 0°.
            ObjectAnimator.ofFloat(binding.imageLoader, "rotation", 0f, 360.0f).apply {
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                duration = 1000L
                interpolator = AccelerateInterpolator()
            }.start()
        }
    }
}
