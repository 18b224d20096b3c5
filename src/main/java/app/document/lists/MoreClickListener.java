/*
 * Click listener that passes one fixed Document to a callback on every click; the document is
 * bound at construction, not looked up at click time.
 */
package app.document.lists;

import android.view.View;

import com.talberex.common.models.Document;

import kotlin.jvm.functions.Function1;

final class MoreClickListener implements View.OnClickListener {
    final Function1 callback;

    final Document document;

    MoreClickListener(Function1 callback, Document document) {
        this.callback = callback;
        this.document = document;
    }

    @Override
    public final void onClick(View view) {
        callback.invoke(document);
    }
}
