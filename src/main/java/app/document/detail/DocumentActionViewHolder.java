/*
 * Row holding a see-all-comments button; a tap reports through the callback.
 */
package app.document.detail;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ItemDocumentCommentButtonBinding;
import app.document.lists.ItemOptions;

import com.talberex.common.models.Document;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class DocumentActionViewHolder extends RecyclerView.ViewHolder {

  private final ItemDocumentCommentButtonBinding binding;

  public DocumentActionViewHolder(ItemDocumentCommentButtonBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  public final void bind(Document document, Function1<? super ItemOptions, Unit> callback) {
    // The tap sets only the eleventh ItemOptions slot, to true. The document argument is not read.
    binding
        .buttonSeeAllComments
        .setOnClickListener(v -> callback.invoke(new ItemOptions(null, null, null, null, null, null, null, null, null, null, true, null, null, null, null, null, null)));
  }
}
