/*
 * Listens for the end of a stage's progress animation, fades the badge out over 250 ms, swaps in
 * the image picked for the stage, fades it back in over 400 ms, and then asks the dialog to show
 * the next stage. The nested Runnable carries the drawable and a back reference to this listener,
 * so the fragment, stage and view travel through the chain. Each step checks that the fragment is
 * still added before touching views.
 */
package app.badge.tutorial

import android.animation.Animator
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.talberex.R
import app.di.ViewIds

class StarAnimatorListener(val fragment: SecondBadgeTutoDialog, val stage: Int, val view: View) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {
        // NO OP
    }

    /**
     * Skipped when the dialog has been detached, which also ends the stage chain.
     */
    override fun onAnimationEnd(animator: Animator) {
        // Swap the badge image once the progress animation is done
        if (fragment.isAdded && fragment.context != null) {
            // Pick the image of the reached stage
            val drawableId: Int = when (stage) {
                // Stages 0 and 1 show the image of the following stage, ahead of showStage setting
                // it again.
                0 -> R.drawable.ic_reward_stage_two_badge_achieved
                1 -> R.drawable.ic_reward_stage_three_badge_achieved
                else -> 2131231017
            }
            val newImage = AppCompatResources.getDrawable(fragment.requireContext(), drawableId)
            // Animate swap
            view.findViewById<ImageView>(ViewIds.imageBadge)
                .animate()
                .alpha(0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(250)
                .withEndAction(StarImageSwapRunnable(newImage, this))
                .start()
        }
    }

    override fun onAnimationCancel(animator: Animator) {
        // NO OP
    }

    override fun onAnimationRepeat(animator: Animator) {
        // NO OP
    }

    /**
     * Runs as the fade-out's end action, so the swap happens while the badge is fully transparent.
     */
    class StarImageSwapRunnable(val drawable: Drawable?, val listener: StarAnimatorListener) : Runnable {
        override fun run() {
            if (listener.fragment.isAdded && listener.fragment.context != null) {
                // Swap the image right away
                listener.view.findViewById<ImageView>(ViewIds.imageBadge)
                    .setImageDrawable(drawable)
                // Animate it back
                listener.view.findViewById<ImageView>(ViewIds.imageBadge)
                    .animate()
                    .alpha(1f)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setDuration(400)
                    .withEndAction {
                        // If it's not the last stage
                        if (listener.stage < 2) {
                            // Animate next stage
                            if (listener.fragment.isAdded) {
                                // Stage 2 is the last stage; from there the chain stops with no
                                // further animation.
                                listener.fragment.showStage(listener.view, listener.stage + 1)
                            }
                        }
                    }
                    .start()
            }
        }
    }
}
