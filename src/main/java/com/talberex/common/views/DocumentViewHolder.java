/*
 * RecyclerView view holder that keeps its root view for the LayoutContainer interface and requires
 * subclasses to provide a DocumentItemView.
 */
package com.talberex.common.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlinx.android.extensions.LayoutContainer;

public abstract class DocumentViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    private final View containerView;

    public DocumentViewHolder(View containerView) {
        super(containerView);
        this.containerView = containerView;
    }

    public abstract DocumentItemView getDocumentItemView();

    @Override
    public View getContainerView() {
        return containerView;
    }
}
