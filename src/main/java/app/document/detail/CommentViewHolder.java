/*
 * Binds one comment row: the author's avatar and name, a relative time, the text, like and answer
 * counts, and the buttons. Each tap reports back through the single callback as a new ItemOptions.
 * Only one slot of the ItemOptions is filled, and which slot it is tells the receiver what was
 * tapped. Every listener is set again on each bind, so a recycled row never keeps the actions of
 * an earlier comment. The like button uses a press listener from DocumentViewHolder when there is
 * a current user, and a plain click otherwise.
 */
package app.document.detail;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import app.di.GlideExtensionsKt;
import app.document.lists.ItemOptions;
import app.support.FormatUtils;
import app.support.ViewUtils;
import app.ui.binding.ItemDocumentCommentBinding;

import com.talberex.R;
import com.talberex.common.models.Comment;
import com.talberex.common.models.User;
import com.talberex.common.network.ImageUrls;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import java.util.Date;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

public final class CommentViewHolder extends RecyclerView.ViewHolder {

  private final ItemDocumentCommentBinding binding;

  public CommentViewHolder(ItemDocumentCommentBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  public final void bind(Comment comment, String currentUserId, Function1<? super ItemOptions, Unit> callback) {
    final ItemDocumentCommentBinding binding = this.binding;

    Context context = binding.getRoot().getContext();
    // The avatar URL is built from a throwaway User that carries only the author's id, or an empty
    // id when the author or id is missing. It is loaded at SMALL size, cropped to a circle and
    // cross-faded in.
    GlideExtensionsKt.withContext(context)
        .load(
            ImageUrls.userImageUrl$default(ImageUrls.INSTANCE, new User(comment.getAuthor() != null && comment.getAuthor().getId() != null ? comment.getAuthor().getId() : "", null, null, null, null, null, null, null, 0, 0, 0, 0, null, null, null, null, 0, 0, 0, 0, null, null, new LinkedHashMap(), null, null), ImageUrls.ImageSize.SMALL, null, 4, null))
        .transform(new CircleCrop())
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(binding.avatar);

    binding.author.setText(comment.getAuthor() != null ? comment.getAuthor().getDisplayName() : null);
    // Profile taps are wired only when the author and its id are present; the listeners of an
    // earlier bind are cleared first.
    binding.author.setOnClickListener(null);
    binding.avatar.setOnClickListener(null);
    if (comment.getAuthor() != null) {
      String id = comment.getAuthor().getId();

      if (id != null) {
        binding.author.setOnClickListener(
            v -> callback.invoke(new ItemOptions(null, (new ProfileHandler(id, comment.getAuthor() != null ? comment.getAuthor().getDisplayName() : null, null)), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null))
        );

        binding.avatar.setOnClickListener(
            v -> callback.invoke(new ItemOptions(null, (new ProfileHandler(id, comment.getAuthor() != null ? comment.getAuthor().getDisplayName() : null, null)), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null))
        );
      }
    }

    Date date = comment.getDate(comment.getPosted());
    // The time text is set when a date can be read from the posted value, and cleared otherwise.
    if (date != null) {
      binding.time.setText(
          FormatUtils.INSTANCE.formatRelativeTime(context, date, true)
      );
    } else {
      binding.time.setText(null);
    }

    binding.textComment.setText(comment.getContent());

    // A null likes list counts as zero, so the plural string gets 0 rather than failing.
    binding.numberLikes.setText(
        ViewUtils.getQuantityString(
            binding.getRoot().getContext(),
            "document_comment_likes",
            comment.getLikes() != null ? comment.getLikes().size() : 0)
    );
    binding.buttonSeeAnswers.setText(
        ViewUtils.getQuantityString(
            binding.getRoot().getContext(),
            "document_comment_answers",
            comment.getChildrenCount())
    );

    // The like count is hidden when there are no likes. For example, a list of 3 user ids shows
    // "3" through the plural string, and an empty or null list hides the view.
    binding.numberLikes.setVisibility(
        (comment.getLikes() != null ? comment.getLikes().size() : 0) > 0 ?
            View.VISIBLE :
            View.GONE
    );

    // The answer tap puts the comment id in the thirteenth of the seventeen ItemOptions slots.
    binding
        .buttonAnswer
        .setOnClickListener(v -> callback.invoke(new ItemOptions(null, null, null, null, null, null, null, null, null, null, null, null, comment.getId(), null, null, null, null)));

    // The settings button is hidden on every bind, whoever the author is.
    binding
        .buttonCommentSettings
        .setVisibility(View.GONE);

    // Like button

    boolean liked = comment.getLikes() != null && CollectionsKt.contains(comment.getLikes(), currentUserId);

    // Both drawables are loaded at every bind because the touch listener below needs both,
    // whichever one is shown.
    Drawable likedDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_document_liked, null);
    Drawable unlikedDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_document_like, null);

    // active is the drawable for the current state and inactive the one for the flipped state. If
    // the comment is liked, active is the filled icon and inactive the outline.
    Drawable activeDrawable = liked ? likedDrawable : unlikedDrawable;
    Drawable inactiveDrawable = liked ? unlikedDrawable : likedDrawable;

    if (liked) {
      binding.buttonLike.setImageDrawable(likedDrawable);
    } else {
      binding.buttonLike.setImageDrawable(unlikedDrawable);
    }

    // The action gets the liked flag as it was at bind time, so a tap reports the toggle from that
    // state until the row is bound again.
    DocumentViewHolder.PressScaleTouchListener touchListener =
        new DocumentViewHolder.PressScaleTouchListener(
            binding.buttonLike,
            activeDrawable,
            inactiveDrawable,
            new LikeToggleAction(liked, this, comment, callback, currentUserId)
        );

    ImageView likeImage = binding.buttonLike;

    // Each branch clears the other listener first, so a recycled view never has both a touch and a
    // click handler. With no current user, the tap sends the id in the fifteenth slot, the same
    // slot an unliked comment's like toggle uses.
    if (currentUserId != null) {
      likeImage.setOnClickListener(null);
      likeImage.setOnTouchListener(touchListener);
    } else {
      likeImage.setOnTouchListener(null);
      // Without a current user, report the tap to the outside
      likeImage.setOnClickListener(v -> callback.invoke(new ItemOptions(null, null, null, null, null, null, null, null, null, null, null, null, null, null, comment.getId(), null, null)));
    }

    // The see-answers button and its icon are shown only when childrenCount is above zero. Their
    // taps put the id in the sixteenth slot.
    binding.buttonSeeAnswers.setVisibility(comment.getChildrenCount() > 0 ? View.VISIBLE : View.GONE);
    binding.imageSeeAnswers.setVisibility(comment.getChildrenCount() > 0 ? View.VISIBLE : View.GONE);

    // Report to the outside to get the extra answers
    binding
        .buttonSeeAnswers
        .setOnClickListener(v -> callback.invoke(new ItemOptions(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, comment.getId(), null)));

    binding
        .imageSeeAnswers
        .setOnClickListener(v -> callback.invoke(new ItemOptions(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, comment.getId(), null)));

  }
}
