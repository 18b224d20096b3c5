/*
 * On its first layout pass, scrolls the scroll view down by 82% of the features block's height and
 * shifts it by a display offset, then springs it back into place while fading in another layout.
 * The listener removes itself first, so this happens once per registration. The animation work
 * runs in the activity's lifecycle scope, so it is cancelled along with that scope.
 */
package com.talberex.billing

import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.lifecycle.lifecycleScope
import app.di.ViewIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.support.AnalyticsTracker
import app.support.ViewUtils
import kotlin.math.roundToInt

class LayoutChangeScrollListener(private val activity: PremiumDocumentActivity) : View.OnLayoutChangeListener {

    /**
     * Example: a 400 px features block scrolls the view by 328 px (400 × 0.82, rounded).
     */
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Only needed for the first layout pass.
        view.removeOnLayoutChangeListener(this)
        (activity.findViewById<View>(ViewIds.scrollView) as NestedScrollView).scrollBy(
            0, ((activity.findViewById<View>(ViewIds.premiumViewFeatures) as LinearLayout).height * 0.82f).roundToInt()
        )
        (activity.findViewById<View>(ViewIds.scrollView) as NestedScrollView).translationY =
            ViewUtils.displayOffset(activity)
        // Builds the springs off the main thread after a 500 ms pause, so the offset position is
        // visible briefly before moving.
        activity.lifecycleScope.launch(Dispatchers.Default) {
            delay(500)
            val scrollAnimation = SpringAnimation(
                activity.findViewById<View>(ViewIds.scrollView) as NestedScrollView,
                DynamicAnimation.TRANSLATION_Y, 0f
            ).apply {
                // Low stiffness with a damping ratio below 1 gives a slow return to translation 0
                // with a slight overshoot.
                spring.setStiffness(50f)
                spring.setDampingRatio(0.75f)
            }
            val alphaAnimation = SpringAnimation(
                activity.findViewById<View>(ViewIds.fadeInLayout) as LinearLayout,
                DynamicAnimation.ALPHA, 1f
            ).apply {
                spring.setStiffness(1500f)
            }
            // Starting the animations and logging the event happen on the main thread.
            withContext(Dispatchers.Main) {
                alphaAnimation.start()
                scrollAnimation.start()
                AnalyticsTracker.logEvent(
                    "Clicked",
                    "Purchase_purchasingInApp"
                )
            }
        }
    }

}
