/*
 * Parallax behaviour for ScrollParallaxImageView: it forces center-crop scaling and, on each draw,
 * shifts the canvas vertically so that a vertically cropped image slides through its hidden
 * overflow as the view moves across the screen.
 */
package com.talberex.common.views;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ParallaxImageListener implements ScrollParallaxImageView.Listener {
    @Override
    public void onConfigure(ScrollParallaxImageView view) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void onAttached(ScrollParallaxImageView view) {
    }

    @Override
    public void onDraw(ScrollParallaxImageView view, Canvas canvas, int offsetX, int offsetY) {
        // If anything later changes the scale type away from center-crop, drawing goes ahead
        // without any shift.
        if (view.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
            return;
        }

        Drawable drawable = view.getDrawable();
        int origWidth = drawable.getIntrinsicWidth();
        int origHeight = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size report -1, which would make the scaling maths
        // meaningless.
        if (origWidth <= 0 || origHeight <= 0) {
            return;
        }

        int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();

        int heightPixels = view.getResources().getDisplayMetrics().heightPixels;

        // Only images cropped vertically get shifted, in proportion to the view's position on screen
        if (origWidth * viewHeight < origHeight * viewWidth) {
            // Half of the scaled image height that does not fit. Example: a 1000x2000 image in a
            // 500x500 view scales to 1000 high, so 500 is hidden and the offset is 250.
            float scaledImageOffset = Math.abs(origHeight * ((float) viewWidth / origWidth) - viewHeight) * 0.5F;
            int currentScrollY = offsetY;
            // Clamps the position to the range from fully above the screen top to the screen
            // bottom.
            if (currentScrollY < -viewHeight) {
                currentScrollY = -viewHeight;
            } else if (currentScrollY > heightPixels) {
                currentScrollY = heightPixels;
            }
            // Interpolates linearly from +scaledImageOffset at offsetY = -viewHeight down to
            // -scaledImageOffset at offsetY = heightPixels, so the image never shows past its own
            // edges.
            float transY = -(2.0F * scaledImageOffset * currentScrollY
                    + scaledImageOffset * (viewHeight - heightPixels)) / (viewHeight + heightPixels);
            canvas.translate(0.0F, transY);
        }
    }
}
