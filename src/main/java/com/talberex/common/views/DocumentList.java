/*
 * Document adapter whose rows are shifted by an offset. getItem maps an adapter position back into
 * the item list, and replaceDocument swaps in a document with the same id and refreshes its row.
 */
package com.talberex.common.views;

import com.talberex.common.models.Document;

import java.util.Iterator;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public abstract class DocumentList extends PagedListBase<Document> {

    private int offset;

    @Override
    public Document getItem(int index) {
        // getOrNull returns null for positions before the offset or past the end of the list,
        // instead of throwing.
        return CollectionsKt.getOrNull(getItems(), index - getOffset());
    }

    public int getOffset() {
        return offset;
    }

    public final void replaceDocument(Document document) {
        Iterator<Document> iterator = getItems().iterator();
        int i = 0;
        while (true) {
            if (!iterator.hasNext()) {
                // -1 means no item has the same id. Only the first matching item is replaced.
                i = -1;
                break;
            }
            if (Objects.equals(iterator.next().getId(), document.getId())) {
                break;
            }
            i++;
        }
        if (i > -1) {
            getItems().set(i, document);
            // The list index is shifted back by the offset to give the adapter position that gets
            // refreshed.
            notifyItemChanged(i + getOffset());
        }
    }
}
