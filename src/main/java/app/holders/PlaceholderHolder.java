/*
 * Row holder for a placeholder layout; it keeps the inflated view for LayoutContainer and binds no
 * data.
 */
package app.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.android.extensions.LayoutContainer;

public final class PlaceholderHolder extends RecyclerView.ViewHolder implements LayoutContainer {

    private final View containerView;

    /**
     * Does nothing, so the placeholder shows as inflated and may be called any number of times.
     */
    public final void bindPlaceholder() {
    }

    public PlaceholderHolder(View containerView) {
        super(containerView);
        Intrinsics.checkNotNullParameter(containerView, "containerView");
        this.containerView = containerView;
    }

    @Override // LayoutContainer
    public View getContainerView() {
        return containerView;
    }
}
