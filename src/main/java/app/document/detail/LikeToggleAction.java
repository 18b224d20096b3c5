/*
 * Like-toggle action handed to the comment row's press listener. It reports an unlike or a like
 * for the comment, based on the liked state captured at bind time.
 */
package app.document.detail;

import app.document.lists.ItemOptions;

import com.talberex.common.models.Comment;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class LikeToggleAction extends Lambda<Unit> implements Function0<Unit> {
  final boolean liked;
  final Comment comment;
  final Function1<? super ItemOptions, Unit> callback;

  LikeToggleAction(boolean liked, CommentViewHolder holder, Comment comment, Function1<? super ItemOptions, Unit> callback, String currentUserId) {
    super(0);
    this.liked = liked;
    this.comment = comment;
    this.callback = callback;
  }

  @Override
  public Unit invoke() {
    // Liked sends the comment id in the fourteenth ItemOptions slot. Not liked sends it in the
    // fifteenth.
    if (liked) {
      callback.invoke(new ItemOptions(null, null, null, null, null, null, null, null, null, null, null, null, null, comment.getId(), null, null, null));
    } else {
      callback.invoke(new ItemOptions(null, null, null, null, null, null, null, null, null, null, null, null, null, null, comment.getId(), null, null));
    }
    return Unit.INSTANCE;
  }
}
