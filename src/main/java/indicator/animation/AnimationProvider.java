/*
 * Creates each animation lazily on first request and caches it, so repeated requests return the
 * same object. Every animation is built with the single ValueUpdateListener given to the
 * constructor, the same listener AnimationController calls directly for its NONE case.
 */
package indicator.animation;

import animation.ColorAnimation;
import animation.DropAnimation;
import animation.FillAnimation;
import animation.ScaleAnimation;
import animation.ScaleDownAnimation;
import animation.SlideAnimation;
import animation.SlideAnimator;
import animation.SwapAnimation;
import animation.ThinWormAnimation;
import value.AnimationValue;

public class AnimationProvider {

    private ColorAnimation colorAnimation;
    private ScaleAnimation scaleAnimation;
    private SlideAnimator wormAnimation;
    private SlideAnimation slideAnimation;
    private FillAnimation fillAnimation;
    private ThinWormAnimation thinWormAnimation;
    private DropAnimation dropAnimation;
    private SwapAnimation swapAnimation;
    private ScaleDownAnimation scaleDownAnimation;
    /**
     * Fixed at construction and passed to every animation this provider creates, so they all share
     * one receiver.
     */
    private ValueUpdateListener indicatorAnimator;

    public AnimationProvider(ValueUpdateListener listener) {
        indicatorAnimator = listener;
    }

    /**
     * Created on the first call and returned as the same instance afterwards; every getter below
     * follows this pattern.
     */
    public ColorAnimation getColorAnimation() {
        if (colorAnimation == null) {
            colorAnimation = new ColorAnimation(indicatorAnimator);
        }

        return colorAnimation;
    }

    public DropAnimation getDropAnimation() {
        if (dropAnimation == null) {
            dropAnimation = new DropAnimation(indicatorAnimator);
        }

        return dropAnimation;
    }

    public FillAnimation getFillAnimation() {
        if (fillAnimation == null) {
            fillAnimation = new FillAnimation(indicatorAnimator);
        }

        return fillAnimation;
    }

    public ScaleAnimation getScaleAnimation() {
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(indicatorAnimator);
        }

        return scaleAnimation;
    }

    public ScaleDownAnimation getScaleDownAnimation() {
        if (scaleDownAnimation == null) {
            scaleDownAnimation = new ScaleDownAnimation(indicatorAnimator);
        }

        return scaleDownAnimation;
    }

    public SlideAnimation getSlideAnimation() {
        if (slideAnimation == null) {
            slideAnimation = new SlideAnimation(indicatorAnimator);
        }

        return slideAnimation;
    }

    public SwapAnimation getSwapAnimation() {
        if (swapAnimation == null) {
            swapAnimation = new SwapAnimation(indicatorAnimator);
        }

        return swapAnimation;
    }

    public ThinWormAnimation getThinWormAnimation() {
        if (thinWormAnimation == null) {
            thinWormAnimation = new ThinWormAnimation(indicatorAnimator);
        }

        return thinWormAnimation;
    }

    /**
     * Builds a SlideAnimator rather than a dedicated worm class and caches it in the wormAnimation
     * field.
     */
    public SlideAnimator getWormAnimation(){
        if(wormAnimation == null){
            wormAnimation = new SlideAnimator(indicatorAnimator);
        }

        return wormAnimation;
    }

    /**
     * Receives each computed AnimationValue; AnimationController calls it with null when the
     * animation type is NONE, so implementations must accept null.
     */
    public interface ValueUpdateListener {
        void onValueUpdated(AnimationValue value);
    }

}
