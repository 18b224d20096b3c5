/*
 * An abstract adapter that shows a list of ListItem rows, where section headers and document rows
 * are mixed in one list, with the layout id left to subclasses. removeDocument and replaceDocument
 * both do a linear scan for the first DocumentItem whose document id equals the given document's
 * id. They then change the backing items list in place and notify RecyclerView of that exact
 * position, so only that row is animated or rebound. The dispatcher is set late: setDispatcher has
 * to run before getDispatcher, or the read throws.
 */
package app.adapters;

import app.camera.DocumentRepository;
import app.profile.viewmodel.ListItem;

import kotlin.collections.CollectionsKt;

import com.talberex.common.models.Document;
import com.talberex.common.views.ItemListAdapter;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import java.util.Iterator;

import notifications2.ProfileHeaderState;

import kotlin.jvm.internal.Intrinsics;

public abstract class DocumentListAdapter2 extends ItemListAdapter<ListItem> {
    /**
     * Null until setDispatcher runs; read it through getDispatcher, which throws while it is
     * unset.
     */
    public DocumentRepository dispatcher;

    private final Function1<ProfileHeaderState, Unit> callback;

    /**
     * Every position takes a single span; subclasses may override this.
     */
    public int getSpanSize(int position) {
        return 1;
    }

    public DocumentListAdapter2(Function1<? super ProfileHeaderState, Unit> callback) {
        super();
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = (Function1<ProfileHeaderState, Unit>) callback;
    }

    public final void removeDocument(Document document) {
        Intrinsics.checkNotNullParameter(document, "document");
        // index counts positions as the scan goes and becomes -1 when no row matches.
        Iterator<ListItem> it = getItems().iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            }
            ListItem next = it.next();
            // Only document rows can match, and they are compared by id with null-safe equality,
            // so a different Document object with the same id still counts as a match.
            if ((next instanceof ListItem.DocumentItem) && Intrinsics.areEqual(((ListItem.DocumentItem) next).getDocument().getId(), document.getId())) {
                break;
            }
            index++;
        }
        if (index > -1) {
            getItems().remove(index);
            notifyItemRemoved(index);
            // Drop a section header left without any document below it
            if ((CollectionsKt.getOrNull(getItems(), index - 1) instanceof ListItem.SectionItem) && ((CollectionsKt.getOrNull(getItems(), index) instanceof ListItem.SectionItem) || CollectionsKt.getOrNull(getItems(), index) == null)) {
                // With [Section A, Doc1, Section B, Doc2], removing Doc1 at 1 leaves Section A at
                // 0 followed by Section B at 1, so A at 0 is dropped. Removing Doc2 at 3 leaves B
                // at 2 with nothing after it, so B is dropped. At index 0, getOrNull(-1) is null
                // and no header is removed.
                getItems().remove(index - 1);
                notifyItemRemoved(index - 1);
            }
        }
    }

    public final void replaceDocument(Document document) {
        Intrinsics.checkNotNullParameter(document, "document");
        Iterator<ListItem> it = getItems().iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            }
            ListItem next = it.next();
            if ((next instanceof ListItem.DocumentItem) && Intrinsics.areEqual(((ListItem.DocumentItem) next).getDocument().getId(), document.getId())) {
                break;
            }
            index++;
        }
        if (index > -1) {
            // The row is replaced by a new DocumentItem, and notifyItemChanged rebinds only that
            // row; an unknown id leaves the list unchanged.
            getItems().set(index, new ListItem.DocumentItem(document));
            notifyItemChanged(index);
        }
    }

    public final DocumentRepository getDispatcher() {
        DocumentRepository documentRepository = this.dispatcher;
        if (documentRepository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dispatcher");
        }
        return documentRepository;
    }

    public abstract int getLayoutId();

    public final Function1<ProfileHeaderState, Unit> getCallback() {
        return this.callback;
    }

    public final void setDispatcher(DocumentRepository documentRepository) {
        Intrinsics.checkNotNullParameter(documentRepository, "<set-?>");
        this.dispatcher = documentRepository;
    }
}
