/*
 * Binds one document's header and description row: author avatar, name, title, follow, like,
 * comment, share, playlist and report controls, plus a description with a translation toggle.
 * Every user action is handed to the single callback passed to bind as an ItemOptions with one
 * field set; the holder itself never modifies the document. For a signed-in user (non-null
 * userId), the follow and like buttons use PressScaleTouchListener, which swaps to the opposite
 * icon while pressed and fires the callback only after the release animation. A signed-out user
 * gets plain click listeners instead. Description links are ClickableSpans, which need the
 * LinkMovementMethod set on the description view.
 */
package app.document.detail

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.document.lists.ItemOptions
import app.di.GlideApp
import app.support.FormatUtils
import app.support.ViewUtils
import app.ui.binding.ItemDocumentDescriptionBinding
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.network.ImageUrls

/**
 * Holds the generated binding and rebinds all of its views and listeners on each bind call, so no
 * per-document state survives recycling.
 */
class DocumentViewHolder(
        private val binding: ItemDocumentDescriptionBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Sets all texts and icons from document and replaces every listener. userId decides whether
     * the follow button is shown and which listener style is used.
     */
    fun bind(document: Document, userId: String?, callback: (ItemOptions) -> Unit) {
        val context = binding.root.context

        // Load user image
        GlideApp.with(context)
                .load(
                        ImageUrls.userImageUrl(document.user, ImageUrls.ImageSize.XSMALL)
                )
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.documentAuthorPicture)

        binding.documentAuthorName.text = document.user.displayName
        // The translated title is shown only when translation display is on and a translated title
        // exists; otherwise the original title is used.
        binding.documentTitle.text = if (document.displayTranslation && document.translatedTitle != null)
            document.translatedTitle else document.title

        // Branches are tested in order, so a followed author keeps a visible button even if it is
        // the current user. follow is nullable, and null counts as not followed.
        when {
            document.user.follow == true -> {
                binding.buttonAuthorFollow.visibility = View.VISIBLE
                binding.buttonAuthorFollow.setImageDrawable(
                        AppCompatResources.getDrawable(context, R.drawable.ic_document_followed_user)
                )
            }
            document.user.id == userId -> binding.buttonAuthorFollow.visibility = View.GONE

            else -> {
                binding.buttonAuthorFollow.visibility = View.VISIBLE
                binding.buttonAuthorFollow.setImageDrawable(
                        AppCompatResources.getDrawable(context, R.drawable.ic_document_follow_user)
                )
            }
        }

        // Both the name and the picture open the author profile with identical ProfileHandlers, so
        // it does not matter which listener class goes on which view.
        binding.documentAuthorName.setOnClickListener(AvatarClickListener(binding, this, context, document, userId, callback))
        binding.documentAuthorPicture.setOnClickListener(NameClickListener(binding, this, context, document, userId, callback))

        // The icon for the current follow state, restored by PressScaleTouchListener when a press
        // is cancelled.
        val singleFollowed = if (document.user.follow == true) ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ic_document_followed_user,
                null
        ) else ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ic_document_follow_user,
                null
        )

        // The icon for the opposite follow state, shown from the start of a press as a preview of
        // the toggled state.
        val singleNotFollowed = if (document.user.follow == true) ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ic_document_follow_user,
                null
        ) else ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ic_document_followed_user,
                null
        )

        // Requests the opposite of the current follow state, so followed leads to follow=false.
        val buttonFollowClick: () -> Unit = {
            if (document.user.follow == true) {
                callback.invoke(ItemOptions(follow = false))
            } else {
                callback.invoke(ItemOptions(follow = true))
            }
        }

        val buttonFollowTouchListener = PressScaleTouchListener(binding.buttonAuthorFollow, singleFollowed, singleNotFollowed, buttonFollowClick)

        // An OnTouchListener that returns true consumes the whole gesture, so the signed-in path
        // never uses a click listener. The signed-out path also sends the inverted follow state,
        // but without animation or icon swap.
        if (userId != null) binding.buttonAuthorFollow.setOnTouchListener(buttonFollowTouchListener) else binding.buttonAuthorFollow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.invoke(ItemOptions(follow = document.user.follow != true))
            }
        })

        binding.buttonPlaylist.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.invoke(ItemOptions(addToList = true))
            }
        })

        binding.buttonShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.invoke(ItemOptions(share = true))
            }
        })

        // Original text plus a "translate" link whose span sends translate=true. If description is
        // null and translation is off, this branch is skipped and the else branch sets null text.
        if (document.description != null && !document.displayTranslation) {
            val translate = context.getText(R.string.document_description_translate).toString()
            val string = document.description + " " + translate
            val spannable = SpannableString(string)
            ViewUtils.setSpanColor(spannable, ResourcesCompat.getColor(context.resources, R.color.cherry, null), translate)
            ViewUtils.setSpanClick(spannable, TranslateToggleSpan(callback, true), translate)
            binding.documentDescription.text = spannable
        } else if (document.displayTranslation && document.translatedText != null) {
            // Shows the translated text followed by a "default" link that sends translate=false.
            // If translation is on but translatedText is null, the else branch shows the original
            // description instead.
            val hide = context.getText(R.string.document_description_default).toString()
            // Two trailing spaces: the first separates the link from the icon, and the last is
            // replaced by the highlight image. For example, "Hi" + " " + hide + "  " puts the
            // ImageSpan on the final character.
            val string = document.translatedText + " " + hide + "  "
            val spannable = SpannableString(string)
            ViewUtils.setSpanColor(spannable, ResourcesCompat.getColor(context.resources, R.color.cherry, null), hide)
            ViewUtils.setSpanClick(spannable, TranslateToggleSpan(callback, false), hide)
            val image = ImageSpan(context, R.drawable.ic_document_highlight)
            spannable.setSpan(image, spannable.length - 1, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.documentDescription.text = spannable
        } else {
            binding.documentDescription.text = document.description
        }
        // Without LinkMovementMethod, taps on the ClickableSpans above would not reach their
        // onClick.
        binding.documentDescription.movementMethod = LinkMovementMethod.getInstance()

        // Sets the like icon and count before the press listener is built from the same like
        // state.
        updateLikeState(binding.textNumberLikes, binding.buttonLike, document, context)

        // Like the follow pair: the current-state icon (restored on cancel) and then the opposite
        // icon shown while pressed.
        val singleLiked = if (document.like) ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ic_document_liked,
                null
        ) else ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ic_document_like,
                null
        )

        val singleDisLiked = if (document.like) ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ic_document_like,
                null
        ) else ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ic_document_liked,
                null
        )

        val buttonLikeClick: () -> Unit = {
            if (document.like) {
                callback.invoke(ItemOptions(like = false))
            } else {
                callback.invoke(ItemOptions(like = true))
            }
        }

        val buttonLikeTouchListener = PressScaleTouchListener(binding.buttonLike, singleLiked, singleDisLiked, buttonLikeClick)

        // A signed-out tap always sends like=true, whatever the current like state.
        if (userId != null) binding.buttonLike.setOnTouchListener(buttonLikeTouchListener) else binding.buttonLike.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.invoke(ItemOptions(like = true))
            }
        })

        // A null comment count is shown as 0.
        binding.textNumberComments.text = FormatUtils.formatCount(document.numberComments ?: 0)
        binding.textNumberComments.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.invoke(ItemOptions(comments = true))
            }
        })

        binding.textNumberLikes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With zero likes there is no likers list to open, so tapping the count acts like
                // the like button.
                if (document.numberLikes == 0) {
                    callback.invoke(ItemOptions(like = true))
                } else {
                    callback.invoke(ItemOptions(likers = true))
                }
            }
        })

        binding.buttonInformation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.invoke(ItemOptions(report = true))
            }
        })

        document.getDate(document.dateTimeModified)
    }

    /**
     * Chooses the filled or outline heart from document.like. The visible text is the raw total
     * formatted by FormatUtils.formatCount.
     */
    private fun updateLikeState(textLikes: TextView, buttonLike: ImageView, document: Document, context: Context) {
        val likesString: SpannableString
        if (document.like) {
            buttonLike.setImageDrawable(
                    AppCompatResources.getDrawable(context, R.drawable.ic_document_liked)
            )
            // When liked, the quantity uses numberLikes - 1, for example 5 likes becomes 4, which
            // leaves the current user out of the count.
            likesString = SpannableString(
                    ViewUtils.getQuantityString(context, "document_number_liked", document.numberLikes - 1)
            )
        } else {
            buttonLike.setImageDrawable(
                    AppCompatResources.getDrawable(context, R.drawable.ic_document_like)
            )
            likesString = SpannableString(
                    ViewUtils.getQuantityString(context, "document_number_likes", document.numberLikes)
            )
        }
        textLikes.text = FormatUtils.formatCount(document.numberLikes)
    }

    /**
     * Opens the author profile, passing the picture and name views with transition names for a
     * shared-element transition.
     */
    private class NameClickListener(private val binding: ItemDocumentDescriptionBinding, viewHolder: DocumentViewHolder,
                                    context: Context, private val document: Document, userId: String?,
                                    private val callback: (ItemOptions) -> Unit
                                    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val profileHandler = ProfileHandler(
                    document.user.id,
                    document.user.displayName,
                    listOf(
                            Pair<View, String>(binding.documentAuthorPicture, "transition_image"),
                            Pair<View, String>(binding.documentAuthorName, "transition_name")
                    )
            )

            callback.invoke(ItemOptions(author = profileHandler))
        }
    }

    /**
     * Same behaviour as NameClickListener: builds a ProfileHandler with both shared views and
     * reports it as author.
     */
    private class AvatarClickListener(private val binding: ItemDocumentDescriptionBinding, viewHolder: DocumentViewHolder,
                                      context: Context, private val document: Document, userId: String?,
                                      private val callback: (ItemOptions) -> Unit
                                      ) : View.OnClickListener {

        override fun onClick(v: View) {
            val profileHandler = ProfileHandler(
                    document.user.id,
                    document.user.displayName,
                    listOf(
                            Pair<View, String>(binding.documentAuthorPicture, "transition_image"),
                            Pair<View, String>(binding.documentAuthorName, "transition_name")
                    )
            )

            callback.invoke(ItemOptions(author = profileHandler))
        }
    }

    /**
     * Gives a button press feedback: grow on down, settle on up, then run onClick. defaultDrawable
     * is the current-state icon and alternateDrawable is the opposite one.
     */
    class PressScaleTouchListener(val imageView: ImageView, val defaultDrawable: Drawable?, val alternateDrawable: Drawable?, val onClick: () -> Unit) : View.OnTouchListener {

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // A null event or any action other than down, up or cancel, such as ACTION_MOVE, is
            // consumed without starting an animation.
            val animation: ViewPropertyAnimator = when (event?.action) {
                MotionEvent.ACTION_DOWN -> imageView.animate().setDuration(200)
                    .scaleX(1.2f).scaleY(1.2f).withLayer().setInterpolator(DecelerateInterpolator())
                    .withStartAction { imageView.setImageDrawable(alternateDrawable) }
                MotionEvent.ACTION_UP -> {
                    // A scale of exactly 1.2 means the press-down animation finished, so the
                    // button only shrinks back before onClick runs.
                    if (imageView.scaleX == 1.2f) {
                        imageView.animate().setDuration(200)
                            .scaleX(1f).scaleY(1f).withLayer()
                            .setInterpolator(DecelerateInterpolator())
                            .withEndAction(Runnable { onClick() })
                    } else {
                        // For a quick tap released before the grow finished, the grow is completed
                        // first, then the shrink runs, then onClick. The total delay is up to
                        // about 400 ms.
                        imageView.animate().setDuration(200)
                                .scaleX(1.2f).scaleY(1.2f).withLayer()
                                .setInterpolator(DecelerateInterpolator())
                                .withEndAction(Runnable {
                                    imageView.animate().setDuration(200)
                                            .scaleX(1f).scaleY(1f).withLayer()
                                            .setInterpolator(DecelerateInterpolator())
                                            .withEndAction { onClick() }
                                            .start()
                                })
                    }
                }
                // On cancel, the original icon is restored after the shrink. On up the alternate
                // icon stays, anticipating the new state until the next bind.
                MotionEvent.ACTION_CANCEL -> imageView.animate().setDuration(200)
                    .scaleX(1f).scaleY(1f).withLayer().setInterpolator(DecelerateInterpolator())
                    .withEndAction(Runnable { imageView.setImageDrawable(defaultDrawable) })
                else -> return true
            }
            animation.start()

            // Always returns true so the view's own click handling never runs for these buttons.
            return true
        }
    }

    /**
     * A link span inside the description that requests translation on (true) or off (false).
     */
    class TranslateToggleSpan(private val callback: (ItemOptions) -> Unit, private val showTranslated: Boolean) : ClickableSpan() {
        override fun onClick(widget: View) {
            callback.invoke(ItemOptions(translate = showTranslated))
        }

        /**
         * Does not call super, so the default link colour and underline are not applied. The text
         * keeps the colour from its other spans.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
}
