/*
 * Forwards a click on a top-ranked document cell. Each click wraps the handler captured at bind
 * time in a new ItemClick and passes it to the callback.
 */
package app.contest;

import android.view.View;

import app.document.detail.DocumentHandler;
import kotlin.jvm.functions.Function1;

final class TopDocumentClickListener implements View.OnClickListener {
   final Function1 callback;
   final DocumentHandler handler;

   TopDocumentClickListener(Function1 callback, DocumentHandler handler) {
      this.callback = callback;
      this.handler = handler;
   }

   @Override
   public final void onClick(View view) {
      this.callback.invoke(new ItemClick(this.handler));
   }
}
