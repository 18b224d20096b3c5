/*
 * Shows a section heading in the list. bind writes the given title into the sectionTitle view
 * inside the container view, which is the row's root view passed in at construction.
 */
package app.contest;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.di.ViewIds;
import kotlinx.android.extensions.LayoutContainer;

public final class SectionViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
   private final View containerView;

   public SectionViewHolder(View containerView) {
      super(containerView);
      this.containerView = containerView;
   }

   public final void bind(String title) {
      TextView sectionTitle = (TextView)this.getContainerView().findViewById(ViewIds.sectionTitle);
      sectionTitle.setText(title);
   }

   @Override
   public View getContainerView() {
      return this.containerView;
   }
}
