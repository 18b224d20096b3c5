/*
 * Function0 bound to a MainTemplateView that builds a new vertical LinearLayout in that view's
 * context each time it is invoked, filling the width and wrapping its content height.
 */
package com.talberex.home;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TemplateLayoutFactory extends Lambda<LinearLayout> implements Function0<LinearLayout> {
    final MainTemplateView view;

    TemplateLayoutFactory(MainTemplateView view) {
        // The zero passed up is the function's arity, matching Function0.
        super(0);
        this.view = view;
    }

    @Override
    public final LinearLayout invoke() {
        LinearLayout layout = new LinearLayout(view.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
