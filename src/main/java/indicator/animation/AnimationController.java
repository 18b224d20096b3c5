/*
 * Drives the indicator's selection animation. resetAnimation selects automatic playback and
 * updateInteractiveProgress selects scrubbing to a given progress; both then call
 * dispatchAnimation, which picks a start method by the configured animation type. Each start
 * method reads sizes, radius, duration and, for moving types, the coordinates of two positions
 * from IndicatorConfig. It configures the cached builder from AnimationProvider and either starts
 * it or sets it to the stored progress. The last builder used is kept so cancelAnimation can stop
 * it. The constructor's listener is given to every animation the provider creates, and is called
 * directly with null for NONE.
 */
package indicator.animation;

import animation.AnimatorBuilder;
import app.layout.IndicatorLayout;
import config.IndicatorConfig;
import config.Orientation;

public class AnimationController {

    /**
     * Last builder configured by a dispatch; null until a type other than NONE has been
     * dispatched.
     */
    private AnimatorBuilder currentAnimation;
    private AnimationProvider animationProvider;
    private AnimationProvider.ValueUpdateListener listener;
    private IndicatorConfig indicatorConfig;

    /**
     * Set together with progress: updateInteractiveProgress turns it on and stores the progress,
     * and only resetAnimation turns it off and zeroes progress.
     */
    private boolean interactive;
    private float progress;


    /**
     * Builds its own AnimationProvider around the same listener, so cached builders belong to this
     * controller.
     */
    public AnimationController(IndicatorConfig indicatorConfig, AnimationProvider.ValueUpdateListener listener) {
        this.animationProvider = new AnimationProvider(listener);
        this.listener = listener;
        this.indicatorConfig = indicatorConfig;
    }

    /**
     * The type is read on every call, so a changed config takes effect at the next dispatch. NONE
     * sends null straight to the listener and leaves currentAnimation unchanged, so a later cancel
     * still targets the earlier builder.
     */
    private void dispatchAnimation() {
        switch (indicatorConfig.getAnimationType()) {
            case NONE: {
                listener.onValueUpdated(null);
                break;
            }
            case COLOR: {
                startColorAnimation();
                break;
            }

            case SCALE: {
                startScaleAnimation();
                break;
            }

            case WORM: {
                startWormAnimation();
                break;
            }

            case SLIDE: {
                startSlideAnimation();
                break;
            }

            case FILL: {
                startFillAnimation();
                break;
            }

            case THIN_WORM: {
                startThinWormAnimation();
                break;
            }

            case DROP: {
                startDropAnimation();
                break;
            }

            case SWAP: {
                startSwapAnimation();
                break;
            }

            case SCALE_DOWN: {
                startScaleDownAnimation();
                break;
            }
        }
    }

    private void startColorAnimation() {
        int height = indicatorConfig.getHeight();
        int width = indicatorConfig.getWidth();
        long duration = indicatorConfig.getAnimationDuration();

        AnimatorBuilder colorAnimation = animationProvider.getColorAnimation()
                .withSize(width, height)
                .withDuration(duration);

        // This flag, left by the last public call, decides whether the builder is moved to the
        // stored progress or started; every start method below follows the same rule.
        if (interactive) {
            colorAnimation.setProgress(progress);
        } else {
            colorAnimation.start();
        }

        currentAnimation = colorAnimation;
    }

    private void startDropAnimation() {
        // In RTL the animation runs from the selected position to the next one instead of from the
        // previous one to the selected one. With previous 1, selected 2 and next 3, LTR animates 1
        // to 2 and RTL animates 2 to 3.
        int previousSelectedPosition = indicatorConfig.isRtl() ? indicatorConfig.getSelectedPosition() : indicatorConfig.getPreviousSelectedPosition();
        int selectedPosition = indicatorConfig.isRtl() ? indicatorConfig.getNextSelectedPosition() : indicatorConfig.getSelectedPosition();
        // IndicatorLayout.measure turns both positions into coordinates, so the builder receives
        // coordinates, not indices.
        int coordinateAtPosition = IndicatorLayout.measure(indicatorConfig, previousSelectedPosition);
        int coordinateAtSelected = IndicatorLayout.measure(indicatorConfig, selectedPosition);
        int width = indicatorConfig.getDotWidth();
        int height = indicatorConfig.getDotHeight();

        // For any orientation other than horizontal, the dot height is used in place of the width
        // in the values below.
        if (indicatorConfig.getOrientation() != Orientation.HORIZONTAL) {
            width = height;
        }

        int radius = indicatorConfig.getRadius();
        long duration = indicatorConfig.getAnimationDuration();

        // With radius 6 and width 20 the three extents passed after the coordinates are 38, 26 and
        // 6.
        AnimatorBuilder dropAnimator = animationProvider.getDropAnimation()
                .withDuration(duration)
                .withValues(coordinateAtPosition, coordinateAtSelected, (radius * 3) + width, radius + width, radius);

        if (interactive) {
            dropAnimator.setProgress(progress);
        } else {
            dropAnimator.start();
        }

        currentAnimation = dropAnimator;
    }

    private void startFillAnimation() {
        int height = indicatorConfig.getHeight();
        int width = indicatorConfig.getWidth();
        int radius = indicatorConfig.getRadius();
        int strokeWidth = indicatorConfig.getStrokeWidth();

        long duration = indicatorConfig.getAnimationDuration();

        AnimatorBuilder fillAnimation = animationProvider.getFillAnimation()
                .withValues(width, height, radius, strokeWidth)
                .withDuration(duration);

        if (interactive) {
            fillAnimation.setProgress(progress);
        } else {
            fillAnimation.start();
        }

        currentAnimation = fillAnimation;
    }

    private void startScaleAnimation() {
        int height = indicatorConfig.getHeight();
        int width = indicatorConfig.getWidth();
        int radius = indicatorConfig.getRadius();
        float scaleFactor = indicatorConfig.getScaleFactor();

        long duration = indicatorConfig.getAnimationDuration();

        // Receives exactly the same inputs as the scale-down variant; only the builder taken from
        // the provider differs.
        AnimatorBuilder scaleAnimation = animationProvider.getScaleAnimation()
                .withValues(width, height, radius, scaleFactor)
                .withDuration(duration);

        if (interactive) {
            scaleAnimation.setProgress(progress);
        } else {
            scaleAnimation.start();
        }

        currentAnimation = scaleAnimation;
    }

    private void startScaleDownAnimation() {
        int height = indicatorConfig.getHeight();
        int width = indicatorConfig.getWidth();
        int radius = indicatorConfig.getRadius();
        float scaleFactor = indicatorConfig.getScaleFactor();

        long duration = indicatorConfig.getAnimationDuration();

        AnimatorBuilder scaleDownAnimation = animationProvider.getScaleDownAnimation()
                .withValues(width, height, radius, scaleFactor)
                .withDuration(duration);

        if (interactive) {
            scaleDownAnimation.setProgress(progress);
        } else {
            scaleDownAnimation.start();
        }

        currentAnimation = scaleDownAnimation;
    }

    private void startSlideAnimation() {
        int previousSelectedPosition = indicatorConfig.isRtl() ? indicatorConfig.getSelectedPosition() : indicatorConfig.getPreviousSelectedPosition();
        int selectedPosition = indicatorConfig.isRtl() ? indicatorConfig.getNextSelectedPosition() : indicatorConfig.getSelectedPosition();
        int coordinateAtPosition = IndicatorLayout.measure(indicatorConfig, previousSelectedPosition);
        int coordinateAtSelected = IndicatorLayout.measure(indicatorConfig, selectedPosition);

        long duration = indicatorConfig.getAnimationDuration();

        AnimatorBuilder slideAnimation = animationProvider.getSlideAnimation()
                .withValues(coordinateAtPosition, coordinateAtSelected)
                .withDuration(duration);

        if (interactive) {
            slideAnimation.setProgress(progress);
        } else {
            slideAnimation.start();
        }

        currentAnimation = slideAnimation;
    }

    private void startSwapAnimation() {
        int previousSelectedPosition = indicatorConfig.isRtl() ? indicatorConfig.getSelectedPosition() : indicatorConfig.getPreviousSelectedPosition();
        int selectedPosition = indicatorConfig.isRtl() ? indicatorConfig.getNextSelectedPosition() : indicatorConfig.getSelectedPosition();
        int coordinateAtPosition = IndicatorLayout.measure(indicatorConfig, previousSelectedPosition);
        int coordinateAtSelected = IndicatorLayout.measure(indicatorConfig, selectedPosition);

        long duration = indicatorConfig.getAnimationDuration();

        AnimatorBuilder swapAnimation = animationProvider.getSwapAnimation()
                .withValues(coordinateAtPosition, coordinateAtSelected)
                .withDuration(duration);

        if (interactive) {
            swapAnimation.setProgress(progress);
        } else {
            swapAnimation.start();
        }

        currentAnimation = swapAnimation;
    }

    private void startThinWormAnimation() {
        int previousSelectedPosition = indicatorConfig.isRtl() ? indicatorConfig.getSelectedPosition() : indicatorConfig.getPreviousSelectedPosition();
        int selectedPosition = indicatorConfig.isRtl() ? indicatorConfig.getNextSelectedPosition() : indicatorConfig.getSelectedPosition();
        int coordinateAtPosition = IndicatorLayout.measure(indicatorConfig, previousSelectedPosition);
        int coordinateAtSelected = IndicatorLayout.measure(indicatorConfig, selectedPosition);
        // True only when the target position is strictly greater; equal positions give false.
        boolean rightSide = selectedPosition > previousSelectedPosition;

        int radius = indicatorConfig.getRadius();
        long duration = indicatorConfig.getAnimationDuration();

        // Worm-type builders take their values through start with arguments and setDurationValue,
        // unlike the withValues and withDuration chain; the argument-free start below is the
        // separate call made in automatic mode.
        AnimatorBuilder thinWormAnimation = animationProvider.getThinWormAnimation()
                .start(coordinateAtPosition, coordinateAtSelected, radius, rightSide)
                .setDurationValue(duration);

        if (interactive) {
            thinWormAnimation.setProgress(progress);
        } else {
            thinWormAnimation.start();
        }

        currentAnimation = thinWormAnimation;
    }

    private void startWormAnimation() {
        int previousSelectedPosition = indicatorConfig.isRtl() ? indicatorConfig.getSelectedPosition() : indicatorConfig.getPreviousSelectedPosition();
        int selectedPosition = indicatorConfig.isRtl() ? indicatorConfig.getNextSelectedPosition() : indicatorConfig.getSelectedPosition();
        int coordinateAtPosition = IndicatorLayout.measure(indicatorConfig, previousSelectedPosition);
        int coordinateAtSelected = IndicatorLayout.measure(indicatorConfig, selectedPosition);
        boolean rightSide = selectedPosition > previousSelectedPosition;
        int radius = indicatorConfig.getRadius();
        long duration = indicatorConfig.getAnimationDuration();

        // The worm builder is the SlideAnimator from getWormAnimation, configured through the same
        // chain as the thin worm.
        AnimatorBuilder wormAnimator = animationProvider.getWormAnimation()
                .start(coordinateAtPosition, coordinateAtSelected, radius, rightSide)
                .setDurationValue(duration);

        if (interactive) {
            wormAnimator.setProgress(progress);
        } else {
            wormAnimator.start();
        }

        currentAnimation = wormAnimator;
    }

    /**
     * Returns to automatic playback at progress 0 and dispatches at once, so the config must
     * already hold the new positions when this is called.
     */
    public void resetAnimation() {
        progress = 0;
        interactive = false;
        dispatchAnimation();
    }

    /**
     * Does nothing before the first dispatch of a type other than NONE; otherwise it cancels only
     * the most recently configured builder, which stays cached for reuse.
     */
    public void cancelAnimation() {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }
    }

    /**
     * Each call re-reads the config and reconfigures the builder before applying progress, passed
     * through unchanged; interactive mode stays on until resetAnimation.
     */
    public void updateInteractiveProgress(float progress) {
        interactive = true;
        this.progress = progress;
        dispatchAnimation();
    }

}
