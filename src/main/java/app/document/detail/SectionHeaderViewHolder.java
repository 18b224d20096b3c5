/*
 * Section header row showing a title, with an optional tap action on the whole row. Views are
 * found through a lazily filled id-to-view map. The static helper clears the arguments marked in a
 * bit mask and then calls setTitle.
 */
package app.document.detail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.di.ViewIds;

import kotlin.Unit;

import java.util.HashMap;

import kotlinx.android.extensions.LayoutContainer;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class SectionHeaderViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {

  private HashMap viewCache;
  private final View containerView;

  public SectionHeaderViewHolder(View containerView) {
    super(containerView);
    this.containerView = containerView;
  }

  @Override
  public View getContainerView() {
    return this.containerView;
  }

  /**
   * A null from findViewById is stored but looked up again next time, because get also returns
   * null.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      View container = this.getContainerView();
      if (container == null) {
        return null;
      }

      view = container.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  /**
   * The subtitle argument is not read. Passing a null onClick removes any earlier row listener, so
   * a recycled header does not keep an old action.
   */
  public final void setTitle(String title, String subtitle, Function0<Unit> onClick) {
    TextView sectionTitle = (TextView)this.findCachedView(ViewIds.sectionTitle);
    Intrinsics.checkNotNullExpressionValue(sectionTitle, "sectionTitle");
    sectionTitle.setText(title);
    this.getContainerView().setOnClickListener(onClick == null ? null : view -> onClick.invoke());
  }

  /**
   * Bit 2 of the mask sets subtitle to null and bit 4 sets onClick to null. For example, a mask of
   * 6 clears both, so the row gets no click listener. The last argument is not read.
   */
  public static void setTitle$default(SectionHeaderViewHolder hierarchy, String title, String subtitle, Function0 onClick, int mask, Object marker) {
    if ((mask & 2) != 0) {
      subtitle = null;
    }

    if ((mask & 4) != 0) {
      onClick = null;
    }

    hierarchy.setTitle(title, subtitle, onClick);
  }
}
