/*
 * Header row for a list section. It shows the title text and hides the section's button, finding
 * each child view once and caching it.
 */
package notifications2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.di.ViewIds;

import kotlinx.android.extensions.LayoutContainer;

import java.util.HashMap;

public final class SectionTitleViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    private HashMap viewCache;

    private final View containerView;

    public SectionTitleViewHolder(View containerView) {
        super(containerView);
        this.containerView = containerView;
    }

    public View findChildViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View view1 = this.getContainerView();
            if (view1 == null) {
                return null;
            }
            view = view1.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    public final void bind(String title) {
        TextView sectionTitle = (TextView) this.findChildViewById(ViewIds.sectionTitle);
        sectionTitle.setText(title);

        TextView sectionButton = (TextView) this.findChildViewById(ViewIds.sectionButton);
        // INVISIBLE, unlike GONE, keeps the button's space, so the title's position stays the same
        // as in rows where the button shows.
        sectionButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }
}
