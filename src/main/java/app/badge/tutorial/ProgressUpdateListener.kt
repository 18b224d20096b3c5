/*
 * Writes each animated integer onto the dialog's progress bar and a "value / final" label. The
 * animator counts from 0 to the stage span, so the label adds initialValue back: frame 450 with
 * 380 and 1280 reads "830 / 1280".
 */
package app.badge.tutorial

import android.animation.ValueAnimator
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.di.ViewIds

internal class ProgressUpdateListener(private val view: View, private val initialValue: Int, private val finalValue: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Int
        val progressBar = view.findViewById<ProgressBar>(ViewIds.dialogProgress)
        progressBar.progress = progress
        val progressText = view.findViewById<TextView>(ViewIds.textProgress)
        progressText.text = (progress + initialValue).toString() + " / " + finalValue
    }
}
