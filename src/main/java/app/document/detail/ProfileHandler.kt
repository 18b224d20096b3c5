/*
 * Opens a user's profile by id and optional name, adding a scene transition only when shared
 * elements are supplied.
 */
package app.document.detail

import android.app.Activity
import android.app.ActivityOptions
import android.util.Pair
import android.view.View

import com.talberex.user.views.ProfileActivity

data class ProfileHandler(val userId: String, val userName: String? = null,
                          val sharedElements: List<Pair<View, String>>? = null) {
    fun openProfile(activity: Activity) {
        // options stays null without shared elements, so the profile starts with no animation
        // bundle.
        val options = sharedElements?.let {
            ActivityOptions.makeSceneTransitionAnimation(activity, *it.toTypedArray())
        }
        activity.startActivity(ProfileActivity.createIntent(activity,
            userId, userName), options?.toBundle())
    }

    companion object
}
