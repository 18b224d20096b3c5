/*
 * Runs the delayed entrance animation as a suspend function value launched in a coroutine scope.
 * After 500 ms it builds a slow, slightly bouncy spring that returns the scroll view's translation
 * to 0 and a stiff spring that fades the fade-in layout to full opacity. It then starts both
 * springs and logs an analytics event on the main thread.
 */
package com.talberex.billing

import android.widget.LinearLayout
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.di.ViewIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.support.AnalyticsTracker

internal class ScrollAnimationCoroutine(
    private val activity: PremiumDocumentActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The delay suspends without blocking the caller's thread.
        delay(500)
        val scrollAnimation = SpringAnimation(
            activity.findViewById<View>(ViewIds.scrollView) as NestedScrollView,
            DynamicAnimation.TRANSLATION_Y, 0f
        ).apply {
            spring.setStiffness(50f)
            spring.setDampingRatio(0.75f)
        }
        val alphaAnimation = SpringAnimation(
            activity.findViewById<View>(ViewIds.fadeInLayout) as LinearLayout,
            DynamicAnimation.ALPHA, 1f
        ).apply {
            spring.setStiffness(1500f)
        }
        // Animations have to be started on the main thread.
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
