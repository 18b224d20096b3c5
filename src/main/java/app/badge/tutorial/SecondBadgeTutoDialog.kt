/*
 * Runs a three-stage badge tutorial dialog: each stage sets star visibility and the badge image,
 * then animates a progress bar across that stage's point range. When each run ends,
 * StarAnimatorListener swaps the badge image and calls showStage with the next stage. This way
 * stages 0, 1 and 2 play in sequence from the single call in onCreateDialog. The confirm button
 * notifies the listener and dismisses the dialog whenever it is tapped.
 */
package app.badge.tutorial

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import com.talberex.R
import app.di.ViewIds

class SecondBadgeTutoDialog : DialogFragment() {

    interface SecondBadgeConfirmListener {
        fun onConfirm()
    }
    /**
     * Cleared in onDestroyView; when null, a tap on the button only dismisses the dialog.
     */
    var confirmListener: SecondBadgeConfirmListener? = null


    override fun onDestroyView() {
        confirmListener = null
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_badge_tuto_second, null, false)

        // Build the alert dialog
        val dialog = AlertDialog.Builder(activity)
            .setView(view)
            .create()

        // Set button click events
        view.findViewById<Button>(ViewIds.dialogButton).setOnClickListener {
            confirmListener?.onConfirm()
            dialog.dismiss()
        }

        // First stage reveal
        showStage(view, 0)

        // showStage has already started the first animation here, before the dialog is returned
        // and shown.
        return dialog
    }

    /**
     * Called both by onCreateDialog and by the end-of-animation chain. The view must be the
     * inflated dialog layout that holds every looked-up id. The stage ranges are 0 to 380, 380 to
     * 1280 and 1280 to 2080.
     */
    internal fun showStage(view: View, stage: Int) {
        // Progress range and stars shown for the stage
        var initialValue = 380
        // Any stage outside 0..2 keeps these defaults and leaves the stars and badge as they were.
        var finalValue = 1280

        when (stage) {
            0 -> {
                // Show stage one
                initialValue = 0
                finalValue = 380
                view.findViewById<ImageView>(ViewIds.imageStarLeft1).visibility = View.GONE
                view.findViewById<ImageView>(ViewIds.imageStarLeft2).visibility = View.GONE
                view.findViewById<ImageView>(ViewIds.imageStar1).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.imageStar2).visibility = View.GONE
                view.findViewById<ImageView>(ViewIds.imageStar3).visibility = View.GONE
                view.findViewById<ImageView>(ViewIds.imageBadge).setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_reward_stage_one_badge_achieved))
            }

            1 -> {
                // Show stage two
                initialValue = 380
                finalValue = 1280
                view.findViewById<ImageView>(ViewIds.imageStarLeft1).visibility = View.GONE
                view.findViewById<ImageView>(ViewIds.imageStarLeft2).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.imageStar1).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.imageStar2).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.imageStar3).visibility = View.GONE
                view.findViewById<ImageView>(ViewIds.imageBadge).setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_reward_stage_two_badge_achieved))
            }

            2 -> {
                // Show stage three
                initialValue = 1280
                finalValue = 2080
                view.findViewById<ImageView>(ViewIds.imageStarLeft1).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.imageStarLeft2).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.imageStar1).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.imageStar2).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.imageStar3).visibility = View.VISIBLE
                view.findViewById<ImageView>(ViewIds.imageBadge).setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_reward_stage_three_badge_achieved))
            }
        }

        // Setup progress bars animation
        val delta = finalValue - initialValue
        val progressBar = view.findViewById<ProgressBar>(ViewIds.dialogProgress)
        progressBar.progress = 0
        // The bar covers only the stage span, e.g. stage 1 gives 1280 - 380 = 900, and
        // ProgressUpdateListener offsets the label by initialValue.
        progressBar.max = delta
        val progressText = view.findViewById<TextView>(ViewIds.textProgress)
        // The text stays blank until the first update frame, which comes after the 500 ms start
        // delay.
        progressText.text = ""

        // Animate the progress from the start to the end of the stage
        val animator = ValueAnimator.ofInt(0, delta)
        animator.duration = 3000
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener(ProgressUpdateListener(view, initialValue, finalValue))
        // Triggers the image swap and the next stage once this run ends. A new animator and new
        // listeners are built on every call.
        animator.addListener(StarAnimatorListener(this, stage, view))
        // With the 3000 ms duration, each stage's bar finishes filling about 3.5 s after this
        // call.
        animator.startDelay = 500
        animator.start()
    }
}
