/*
 * A view holder for section header rows. setSectionTitle looks up the title TextView with
 * findViewById on every call, with no caching, and writes the given text into it.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.di.ViewIds;

import kotlinx.android.extensions.LayoutContainer;

import kotlin.jvm.internal.Intrinsics;

public final class SectionHeaderViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {

    private final View containerView;

    public SectionHeaderViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "containerView");
        this.containerView = view;
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }

    public final void setSectionTitle(String title) {
        TextView textView = (TextView) getContainerView().findViewById(ViewIds.sectionTitle);
        Intrinsics.checkNotNullExpressionValue(textView, "containerView.sectionTitle");
        textView.setText(title);
    }
}
