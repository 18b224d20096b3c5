/*
 * Shows a three-column grid of every badge in the app configuration, merging in the per-user badge
 * data passed through the launching intent so that matching badges carry their own image, levels
 * and progression and are flagged as selected. Tapping a selected badge with more than one level
 * opens an animated progress dialog, and any other badge opens a simpler detail dialog. A tutorial
 * chain runs on the first visit only, tracked by a shared-preferences flag: the first dialog, then
 * the second, then the info dialog. The about button replays this chain from the second dialog.
 * Callers should build the launch intent with newIntent so the extras use the keys that onCreate
 * reads.
 */
package com.talberex.user.badges

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import badges.BadgeAdapter
import badges.BadgeItemDecoration
import app.badge.tutorial.FirstBadgeTutoDialog
import app.badge.tutorial.SecondBadgeTutoDialog
import app.upload.BaseActivity
import com.bumptech.glide.Glide
import com.talberex.R
import com.talberex.common.models.Badge
import com.talberex.common.views.WebViewActivity
import app.api.ConfigurationRepository
import org.koin.android.ext.android.inject
import app.di2.AppPreferences
import app.support.ViewUtils

class BadgesActivity : BaseActivity() {

    override fun getScreenName(): String? {
        return "AwardsScreen"
    }

    /**
     * Resolved lazily by Koin on first access; it is read here for the badge catalogue and again
     * at tap time in the info dialog for the good-practices link.
     */
    private val dataManager: ConfigurationRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_badges)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        title = getString(R.string.profile_section_awards)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Replays the tutorial from its second step, skipping the first dialog.
        findViewById<ImageView>(R.id.aboutButton).setOnClickListener {
            showNextTutorial()
        }

        val intent = intent
        // With no extras or no list under this key, the list is empty and every badge renders
        // unselected with its global data.
        val selectedBadges = intent.extras?.getParcelableArrayList<Badge>(EXTRA_LIST_SELECTED) ?: emptyList()
        intent.extras?.getBoolean(EXTRA_OWNER)

        val allBadges = dataManager.getConfiguration().badges
        // A null catalogue gives an empty grid; the selected list alone is never shown.
        val badges = if (allBadges == null) {
            emptyList()
        } else {
            val formattedBadges = mutableListOf<Badge>()
            // Output order follows the global catalogue. Selected badges whose id is absent from
            // it are dropped, and if several share an id only the first is used.
            allBadges.forEach { globalBadge ->
                val selectedBadge = selectedBadges.firstOrNull { it.id == globalBadge.id }
                val isSelected = selectedBadge != null
                // Image and description fall back to the global values when the matched badge's
                // value is null, while the numeric fields below always come from the matched badge
                // when one exists, even if they are zero.
                val image = selectedBadge?.image ?: globalBadge.image
                val nbLevels = if (selectedBadge != null) selectedBadge.nbLevels else globalBadge.nbLevels
                val progression = if (selectedBadge != null) selectedBadge.progression else globalBadge.progression
                val nextLevel = if (selectedBadge != null) selectedBadge.nextLevel else globalBadge.nextLevel
                val description = selectedBadge?.description ?: globalBadge.description
                val currentLevel = if (selectedBadge != null) selectedBadge.currentLevel else globalBadge.currentLevel
                formattedBadges.add(globalBadge.copy(image = image, description = description, nbLevels = nbLevels,
                        progression = progression, nextLevel = nextLevel, currentLevel = currentLevel,
                        isSelected = isSelected))
            }
            formattedBadges
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewAwards)
        // For example, a selected badge with nbLevels 3 opens the progress dialog; one with
        // nbLevels 1, or any unselected badge, opens the detail dialog.
        recyclerView.adapter = BadgeAdapter(badges) { item ->
            if (item.nbLevels != 1 && item.isSelected) {
                showBadgeProgressDialog(item)
            } else {
                showBadgeDialog(item)
            }
        }
        val layoutManager = GridLayoutManager(applicationContext, 3)
        recyclerView.layoutManager = layoutManager
        // 4 dp is converted to pixels so spacing stays the same across screen densities.
        val itemDecoration = BadgeItemDecoration(ViewUtils.dpToPx(this, 4))
        recyclerView.addItemDecoration(itemDecoration)

        // Show the tutorial on the first visit only
        val preferencesName = AppPreferences.preferencesName
        // The "awards_tuto" flag defaults to false, so the tutorial shows until it has been
        // written once.
        val hasShow = applicationContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
                .getBoolean("awards_tuto", false)
        if (!hasShow) {
            val dialog = FirstBadgeTutoDialog()
            dialog.confirmListener = (object : FirstBadgeTutoDialog.FirstBadgeConfirmListener {
                override fun onConfirm() {
                    // The listener is cleared before chaining on, so the dialog no longer holds a
                    // callback into this activity.
                    dialog.confirmListener = null
                    showNextTutorial()
                }
            })
            dialog.show(supportFragmentManager, "DIALOG_TUTO")
            // Written right after showing, not on confirm, so closing the first dialog without
            // confirming still marks the tutorial as seen.
            applicationContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("awards_tuto", true)
                    .apply()
        }
    }

    /**
     * Second tutorial step; confirming it moves on to the badge info dialog.
     */
    private fun showNextTutorial() {
        val dialog = SecondBadgeTutoDialog()
        dialog.confirmListener = (object : SecondBadgeTutoDialog.SecondBadgeConfirmListener {
            override fun onConfirm() {
                dialog.confirmListener = null
                showBadgeInfoDialog()
            }
        })
        dialog.show(supportFragmentManager, "DIALOG_TUTO_NEXT")
    }

    private fun showBadgeProgressDialog(badge: Badge) {
        @SuppressLint("InflateParams")
        val view = LayoutInflater.from(applicationContext).inflate(R.layout.dialog_badge_progress, null, false)

        val image = view.findViewById<ImageView>(R.id.image)
        // Glide loads the badge image asynchronously into the dialog's image view, requesting a
        // 1080 by 1080 pixel size.
        Glide.with(applicationContext)
                .load(badge.image)
                .override(1080, 1080)
                .into(image)
        view.findViewById<TextView>(R.id.dialogAwardLabel).text = badge.title
        view.findViewById<TextView>(R.id.awardDescription).text = badge.description

        val starLeft0 = view.findViewById<ImageView>(R.id.imageStarLeft0)
        val starLeft1 = view.findViewById<ImageView>(R.id.imageStarLeft1)
        val starLeft2 = view.findViewById<ImageView>(R.id.imageStarLeft2)
        val star1 = view.findViewById<ImageView>(R.id.imageStar1)
        val star2 = view.findViewById<ImageView>(R.id.imageStar2)
        val star3 = view.findViewById<ImageView>(R.id.imageStar3)

        // Levels 0 to 3 each pick a fixed set of star views. Level 4 hides all stars along with
        // the progress bar and its text. Any other value leaves the layout's default visibilities.
        val level = badge.currentLevel
        if (level == 0) {
            starLeft0.visibility = View.GONE
            starLeft1.visibility = View.GONE
            starLeft2.visibility = View.GONE
            star1.visibility = View.VISIBLE
            star2.visibility = View.GONE
            star3.visibility = View.GONE
        } else if (level == 1) {
            starLeft0.visibility = View.GONE
            starLeft1.visibility = View.GONE
            starLeft2.visibility = View.VISIBLE
            star1.visibility = View.VISIBLE
            star2.visibility = View.VISIBLE
            star3.visibility = View.GONE
        } else if (level == 2) {
            starLeft0.visibility = View.GONE
            starLeft1.visibility = View.VISIBLE
            starLeft2.visibility = View.VISIBLE
            star1.visibility = View.VISIBLE
            star2.visibility = View.VISIBLE
            star3.visibility = View.VISIBLE
        } else if (level == 3) {
            starLeft0.visibility = View.VISIBLE
            starLeft1.visibility = View.VISIBLE
            starLeft2.visibility = View.VISIBLE
            star1.visibility = View.GONE
            star2.visibility = View.GONE
            star3.visibility = View.GONE
        } else if(level == 4){
            starLeft0.visibility = View.GONE
            starLeft1.visibility = View.GONE
            starLeft2.visibility = View.GONE
            star1.visibility = View.GONE
            star2.visibility = View.GONE
            star3.visibility = View.GONE
            view.findViewById<ProgressBar>(R.id.dialogProgress).visibility = View.GONE
            view.findViewById<TextView>(R.id.textProgress).visibility = View.GONE
        }

        // Counts from 0 up to progression over three seconds, after half a second, against a
        // maximum of nextLevel. For example, progression 40 and nextLevel 100 end with the bar at
        // 40 percent and the text "40 / 100"; ProgressBar caps the bar at its max, but the text
        // shows the raw value.
        val animator = ValueAnimator.ofInt(0, badge.progression)
        animator.duration = 3000
        animator.interpolator = AccelerateDecelerateInterpolator()
        val progressBar = view.findViewById<ProgressBar>(R.id.dialogProgress)
        progressBar.progress = 0
        progressBar.max = badge.nextLevel
        animator.addUpdateListener { valueAnimator ->
            val animProgress = valueAnimator.animatedValue as Int
            // Views are looked up again on every animation frame instead of reusing the captured
            // references.
            view.findViewById<ProgressBar>(R.id.dialogProgress).progress = animProgress
            view.findViewById<TextView>(R.id.textProgress).text = "$animProgress / ${badge.nextLevel}"
        }
        animator.startDelay = 500
        animator.start()

        val dialog = AlertDialog.Builder(this, R.style.DialogTransparent)
                .setView(view)
                .create()

        // Closing this dialog chains into the info dialog before dismissing itself.
        view.findViewById<Button>(R.id.closeButton).setOnClickListener {
            showBadgeInfoDialog()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Shared by the tutorial chain and the progress dialog's close button; it only offers a close
     * button and a link button.
     */
    private fun showBadgeInfoDialog() {
        @SuppressLint("InflateParams")
        val view = LayoutInflater.from(applicationContext).inflate(R.layout.dialog_badge_info, null, false)

        val dialog = AlertDialog.Builder(this, R.style.DialogTransparent)
                .setView(view)
                .create()

        view.findViewById<Button>(R.id.closeButton).setOnClickListener {
            dialog.dismiss()
        }

        val privacyUrlButton = view.findViewById<TextView>(R.id.privacyUrlButton)
        privacyUrlButton.setOnClickListener {
            // The configuration is read again at tap time; when goodPracticesURL is null, the tap
            // does nothing.
            dataManager.getConfiguration().goodPracticesURL?.let { url ->
                startActivity(WebViewActivity.createIntent(applicationContext, url, getString(R.string.camera_post_copyright_title)))
            }
        }

        dialog.show()
    }

    /**
     * No dialog reference is kept and there is no close handler, so this dialog closes only
     * through the standard dialog cancel behaviour. The next-level label is always hidden here.
     */
    private fun showBadgeDialog(badge: Badge) {
        @SuppressLint("InflateParams")
        val view = LayoutInflater.from(applicationContext).inflate(R.layout.dialog_badge, null, false)

        val image = view.findViewById<ImageView>(R.id.image)
        Glide.with(applicationContext)
                .load(badge.image)
                .override(1080, 1080)
                .into(image)
        view.findViewById<TextView>(R.id.dialogAwardLabel).text = badge.title
        view.findViewById<TextView>(R.id.awardDescription).text = badge.description
        view.findViewById<TextView>(R.id.awardNextLevel).visibility = View.GONE

        AlertDialog.Builder(this, R.style.DialogTransparent)
                .setView(view)
                .show()
    }

    companion object {

        /**
         * Keys shared between newIntent and onCreate; changing one side alone breaks the handoff.
         */
        private const val EXTRA_LIST_SELECTED = "extra_list_selected"
        private const val EXTRA_OWNER = "extra_owner"

        /**
         * When badges is null, no list extra is written and onCreate treats the selection as
         * empty. The list is copied into an ArrayList because putParcelableArrayListExtra requires
         * that type.
         */
        fun newIntent(context: Context, badges: List<Badge>?, isOwner: Boolean): Intent {
            val intent = Intent(context, BadgesActivity::class.java)
            if (badges != null) intent.putParcelableArrayListExtra(EXTRA_LIST_SELECTED, ArrayList(badges))
            intent.putExtra(EXTRA_OWNER, isOwner)
            return intent
        }
    }
}
