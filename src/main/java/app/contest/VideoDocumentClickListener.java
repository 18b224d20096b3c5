/*
 * Forwards a click on a document cell and ignores the clicked view. Each click wraps the handler
 * captured at bind time in a new ItemClick and passes it to the callback.
 */
package app.contest;

import android.view.View;

import app.document.detail.DocumentHandler;
import kotlin.jvm.functions.Function1;

final class VideoDocumentClickListener implements View.OnClickListener {
   final Function1 callback;
   final DocumentHandler handler;

   VideoDocumentClickListener(Function1 callback, DocumentHandler handler) {
      this.callback = callback;
      this.handler = handler;
   }

   @Override
   public final void onClick(View view) {
      this.callback.invoke(new ItemClick(this.handler));
   }
}
