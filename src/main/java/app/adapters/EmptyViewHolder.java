/*
 * A view holder with no binding logic of its own; it only keeps the inflated view and exposes it
 * as the LayoutContainer's container view.
 */
package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlinx.android.extensions.LayoutContainer;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {

    private final View containerView;

    public EmptyViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "containerView");
        this.containerView = view;
    }

    @Override
    public View getContainerView() {
        return this.containerView;
    }
}
