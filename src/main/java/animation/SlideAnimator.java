/*
 * Builds and scrubs a two-phase slide between integer positions and reports each frame as one
 * shared RectValue. start records the center, offset and direction, seeds the rect with centerX
 * minus and plus offset, and queues two half-duration ValueAnimators to run one after the other in
 * a new AnimatorSet. It rebuilds only when an argument differs from the stored ones. Each frame
 * passes through applyUpdate, which moves either the rect's start edge or its end edge and hands
 * the same RectValue to the listener. setProgress then seeks the children by elapsed time.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import controller.ValueController;
import value.RectValue;

public class SlideAnimator extends AnimatorBuilder<AnimatorSet> {

    /**
     * Two integer ranges: the first animator runs fromStart to fromEnd, and the second runs
     * toStart to toEnd.
     */
    class Bounds {
        final int fromStart, fromEnd, toStart, toEnd;

        Bounds(int fromStart, int fromEnd, int toStart, int toEnd) {
            this.fromStart = fromStart;
            this.fromEnd = fromEnd;
            this.toStart = toStart;
            this.toEnd = toEnd;
        }
    }


    boolean reversed;
    int startValue, endValue, centerX, centerY, offset;
    private final RectValue state = new RectValue();

    public SlideAnimator(ValueController.UpdateListener listener) {
        super(listener);
    }

    /**
     * The edge is chosen by whether revealing equals reversed. When not reversed, the first phase
     * (revealing false) moves the start edge and the second phase moves the end edge; reversed
     * swaps them. Only one edge changes per frame, and the other keeps its last value.
     */
    private void applyUpdate(RectValue state, ValueAnimator valueAnimator, boolean revealing) {
        int value = (Integer) valueAnimator.getAnimatedValue();
        if (revealing && reversed || !revealing && !reversed) {
            state.setRectStart(value);
        }
        else {
            state.setRectEnd(value);
        }


        if (listener != null) {
            listener.onValueUpdated(state);
        }
    }

    @Override
    public AnimatorSet createAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return animatorSet;
    }

    /**
     * With centerX 100, centerY 200, offset 20 and reverse false, the ranges are 80 to 180, then
     * 120 to 220; reverse true gives 120 to 220, then 80 to 180.
     */
    Bounds createBounds(boolean reverse) {
        Bounds bounds;

        if (reverse) {
            bounds = new Bounds(centerX + offset, centerY + offset, centerX - offset, centerY - offset);
        } else {
            bounds = new Bounds(centerX - offset, centerY - offset, centerX + offset, centerY + offset);
        }

        return bounds;
    }

    ValueAnimator createAnimator(int min, int max, long duration, boolean revealing, final RectValue state) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(min, max);

        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(duration);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                applyUpdate(state, valueAnimator, revealing);
            }
        });

        return valueAnimator;
    }

    public SlideAnimator setDurationValue(long duration) {
        setDuration(duration);
        return this;

    }

    /**
     * Fresh fields are 0 and false, so a first start(0, 0, 0, false) returns without building an
     * animator.
     */
    boolean hasChanged(int centerX, int centerY, int offset, boolean reverse) {
        if (this.centerX != centerX) {
            return true;
        }
        if (this.centerY != centerY) {
            return true;
        }
        if (this.offset != offset) {
            return true;
        }
        if (this.reversed != reverse) {
            return true;
        }
        return false;
    }

    @Override
    public SlideAnimator setProgress(float percent) {
        if (animator == null) return this;

        // Example: duration 1000 and percent 0.75 give 750 ms. The first 500 ms child is set to
        // its end, and the remaining 250 ms goes to the second child.
        long play = (long) (duration * percent);

        // The elapsed time is spread over the sequential child animators.
        for (Animator animation : animator.getChildAnimations()) {
            ValueAnimator valueAnimator = (ValueAnimator) animation;
            long childDuration = valueAnimator.getDuration();
            if (play <= childDuration) {
                childDuration = play;
            }
            valueAnimator.setCurrentPlayTime(childDuration);
            play -= childDuration;
        }

        return this;
    }

    public SlideAnimator start(int centerX, int centerY, int offset, boolean reverse) {
        if (!hasChanged(centerX, centerY, offset, reverse)) {
            return this;
        }

        animator = createAnimatorSet();

        this.centerX = centerX;
        this.centerY = centerY;
        this.offset = offset;
        this.reversed = reverse;

        startValue = centerX - offset;
        endValue = centerX + offset;
        this.state.setRectStart(startValue);
        this.state.setRectEnd(endValue);

        Bounds bounds = createBounds(reverse);

        // Integer halving: a duration of 1001 gives two 500 ms children, fixed when the set is
        // built here.
        long slideDuration = duration / 2;

        ValueAnimator firstAnimator = createAnimator(bounds.fromStart, bounds.fromEnd, slideDuration, false, state);
        ValueAnimator secondAnimator = createAnimator(bounds.toStart, bounds.toEnd, slideDuration, true, state);

        // Both animators write to the same state field, so the second phase starts with the edge
        // the first phase left behind.
        animator.playSequentially(firstAnimator, secondAnimator);

        return this;

    }

}
