/*
 * Builds a new DocumentAdapter on each invoke, wiring its row clicks back to the owning
 * UserListView. The nested callback receives the clicked Document and calls the owner's
 * onListSelected with it and the fixed flags true and false.
 */
package app.document.lists;

import com.talberex.common.models.Document;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DocumentAdapterFactory extends Lambda<DocumentAdapter> implements Function0<DocumentAdapter> {

    final UserListView owner;

    DocumentAdapterFactory(UserListView userListView) {
        // Arity 0 matches the Function0 interface.
        super(0);
        owner = userListView;
    }

    @Override
    public final DocumentAdapter invoke() {
        final class DocumentClickCallback extends Lambda implements Function1 {
            DocumentClickCallback() {
                super(1);
            }

            public final void onMoreClicked(Document document) {
                Intrinsics.checkNotNullParameter(document, "it");
                owner.onListSelected(document, true, false);
            }

            /**
             * Function1 entry point: casts the argument to Document and returns Unit, which Kotlin
             * function types require.
             */
            @Override // pe.Function1
            public Object invoke(Object obj) {
                onMoreClicked((Document) obj);
                return Unit.INSTANCE;
            }
        }

        return new DocumentAdapter(new DocumentClickCallback());
    }
}
