/*
 * The Listener is told when it is set and when the view joins a window. It is asked to draw on
 * every pass while parallax is enabled and an image is present. Each scroll in the window's view
 * tree invalidates the view, so on the next draw the listener gets the view's new window position.
 */
package com.talberex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shifts its drawable while its window scrolls. The shift itself is done by the
 * Listener set with setParallaxStyles (ParallaxImageListener), from the view's position in the
 * window.
 */
public class ScrollParallaxImageView extends AppCompatImageView implements ViewTreeObserver.OnScrollChangedListener {

    public interface Listener {
        void onConfigure(ScrollParallaxImageView view);

        void onAttached(ScrollParallaxImageView view);

        void onDraw(ScrollParallaxImageView view, Canvas canvas, int offsetX, int offsetY);
    }

    /**
     * This array is reused on every draw, so filling in the window position allocates nothing.
     */
    private final int[] viewLocation = new int[2];
    private boolean enableScrollParallax = true;
    private Listener parallaxStyles;

    public ScrollParallaxImageView(Context context) {
        super(context);
    }

    public ScrollParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onConfigure runs here, but onAttached does not, so a listener set after the view is already
     * attached gets onAttached only on the next attach.
     */
    public void setParallaxStyles(Listener styles) {
        parallaxStyles = styles;
        if (styles != null) {
            styles.onConfigure(this);
        }
        invalidate();
    }

    public void setEnableScrollParallax(boolean enable) {
        enableScrollParallax = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (enableScrollParallax && parallaxStyles != null && getDrawable() != null) {
            getLocationInWindow(viewLocation);
            // This runs before super.onDraw, so the listener acts before the drawable is painted
            // in this pass.
            parallaxStyles.onDraw(this, canvas, viewLocation[0], viewLocation[1]);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
        if (parallaxStyles != null) {
            parallaxStyles.onAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed before super runs; without this, the window's observer would
        // keep calling onScrollChanged on a detached view.
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged() {
        if (enableScrollParallax) {
            invalidate();
        }
    }
}
