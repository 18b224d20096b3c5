/*
 * Comment-section header row. It shows the document's comment count and reports taps on the
 * add-comment text.
 */
package app.document.detail;

import androidx.recyclerview.widget.RecyclerView;

import app.document.lists.ItemOptions;
import app.support.ViewUtils;
import app.ui.binding.ItemDocumentCommentHeaderBinding;

import com.talberex.common.models.Document;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class DocumentCommentCountViewHolder extends RecyclerView.ViewHolder {

  private final ItemDocumentCommentHeaderBinding binding;

  public DocumentCommentCountViewHolder(ItemDocumentCommentHeaderBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  public final void bind(Document document, Function1<? super ItemOptions, Unit> callback) {
    binding
        .textAddComment
        .setOnClickListener(v -> callback.invoke(new ItemOptions(null, null, null, null, null, null, null, null, null, null, null, true, null, null, null, null, null)));

    // A null comment count falls back to 0 for the plural lookup. The add-comment tap above sets
    // only the twelfth ItemOptions slot, to true.
    binding.textNumberComments.setText(
        ViewUtils.getQuantityString(
            binding.getRoot().getContext(),
            "document_comment_number",
            document.getNumberComments() != null ? document.getNumberComments() : 0)
    );
  }
}
