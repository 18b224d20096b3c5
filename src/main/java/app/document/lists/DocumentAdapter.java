/*
 * Shows documents as playlist rows in a RecyclerView, with an optional loading row at the end.
 * View type 1 inflates item_playlist into a PlaylistItemViewHolder, and type 99 inflates
 * item_loading_next_page into a LoadingViewHolder whose rotation starts on bind. Binding a
 * playlist row also sets a click listener that passes the clicked document to the callback given
 * at construction. The item list and the footer flag come from DocumentList.
 */
package app.document.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.document.detail.LoadingViewHolder;

import com.talberex.R;
import com.talberex.common.models.Document;
import com.talberex.common.views.DocumentList;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Playlist adapter. While getShowFooter() is true, the last position is a loading row and does not
 * show a document.
 */
public final class DocumentAdapter extends DocumentList {

    private final Function1<Document, Unit> callback;

    public DocumentAdapter(Function1<? super Document, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The cast only narrows the wildcard type so invoke can take a Document; the same callback
        // object is stored.
        this.callback = (Function1<Document, Unit>) callback;
    }

    /**
     * Static accessor that lets the anonymous click listener below reach the private callback.
     */
    public static final Function1 callbackOf(DocumentAdapter adapter) {
        return adapter.callback;
    }

    @Override
    public int getItemViewType(int i) {
        // With 5 items and the footer shown, position 4 gives 99 and positions 0 to 3 give 1; with
        // the footer hidden, every position gives 1.
        return (i != getItemCount() - 1 || !getShowFooter()) ? 1 : 99;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).startRotation();
        } else if (viewHolder instanceof PlaylistItemViewHolder) {
            ((PlaylistItemViewHolder) viewHolder).bindDocument((Document) getItems().get(i));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The position is read at click time rather than captured at bind, so it
                    // matches the current item after moves; NO_POSITION means the holder is
                    // detached or awaiting layout, and the click is dropped.
                    int position = ((PlaylistItemViewHolder) viewHolder).getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    DocumentAdapter.callbackOf(DocumentAdapter.this).invoke(DocumentAdapter.this.getItems().get(position));
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Any type other than 99 gets a playlist row.
        if (i != 99) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(itemView, "LayoutInflater.from(pare…_playlist, parent, false)");
            return new PlaylistItemViewHolder(itemView);
        }
        View loadingView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading_next_page, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(loadingView, "LayoutInflater.from(pare…next_page, parent, false)");
        return new LoadingViewHolder(loadingView);
    }
}
