/*
 * Shows a grid of every badge in the app configuration, marking which ones the user has earned,
 * and opens a detail dialog when a badge is tapped. createIntent puts the earned list and an owner
 * flag into the intent extras. onCreate reads them back and merges them into the badge catalogue
 * from the configuration repository.
 */
package com.talberex.user.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.talberex.ImageLoader
import com.talberex.R
import com.talberex.common.base.BaseActivity
import com.talberex.common.models.Badge
import com.talberex.common.network.ConfigurationRepository
import com.talberex.common.utils.dp
import kotlinx.android.synthetic.main.activity_badges.*
import kotlinx.android.synthetic.main.dialog_badge.view.*
import org.koin.android.ext.android.inject

class BadgesActivity : BaseActivity() {
    companion object {
        /**
         * When listSelected is null the extra is left out, and onCreate then uses an empty list,
         * so every badge shows as locked.
         */
        fun createIntent(context: Context, listSelected: List<Badge>?, owner: Boolean):Intent{
            return Intent(context, BadgesActivity::class.java).apply {
                if(listSelected != null) {
                    putParcelableArrayListExtra(
                        "extra_list_selected",
                        ArrayList<Badge>(listSelected)
                    )
                }
                putExtra("extra_owner", owner)
            }
        }
    }
    private val configurationRepository: ConfigurationRepository by inject()
    override fun getScreenName() = "AwardsScreen"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_badges)
        setSupportActionBar(toolbar)
        title = getString(R.string.profile_section_awards)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val listSelected: List<Badge> = intent.extras?.getParcelableArrayList<Badge>("extra_list_selected") ?: emptyList()
        val owner = intent.extras?.getBoolean("extra_owner") ?: false
        val badgesRaw = configurationRepository.getConfiguration().badges
        // Badges are matched by id. A badge is unlocked only if the earned list has an entry with
        // the same id, and it takes that entry's image when that image is non-null. For example,
        // earned ids {2} against catalogue ids {1,2,3} unlocks only badge 2. A null catalogue
        // gives an empty grid.
        val badgesData: List<Badge> = badgesRaw?.map { badge ->
            val badgeSelected = listSelected.find { it.id == badge.id }
            badge.copy(
                levelProgress = if(owner) badgeSelected?.levelProgress else null,
                image = badgeSelected?.image ?: badge.image,
                unlocked = badgeSelected != null
            )
        }?: emptyList()
        recyclerViewAwards.adapter = BadgesAdapter(badgesData){
            // The click handler inflates a new dialog view on every tap, so no dialog state
            // carries over between badges.
            val view = LayoutInflater.from(applicationContext).inflate(R.layout.dialog_badge, null, false)
            val glideRequest = ImageLoader.with(applicationContext).load(it.image)
                .override(
                    1080,
                    1080
                )
            glideRequest.into(view.dialogAwardImage)
            view.dialogAwardLabel.text = it.title
            view.awardDescription.text = it.description
            view.awardNextLevel.text = it.levelProgress
            // Hides the next-level line when there is no progress text, which is always the case
            // when owner is false.
            if(it.levelProgress == null){
                view.awardNextLevel.visibility = View.GONE
            }
            AlertDialog.Builder(this, R.style.DialogTransparent)
                .setView(view)
                .show()
        }
        // Lays the badges out in three columns with 8dp spacing between them.
        recyclerViewAwards.layoutManager = androidx.recyclerview.widget.GridLayoutManager(applicationContext, 3)
        recyclerViewAwards.addItemDecoration(SpacingItemDecoration(dp(8)))
    }
}
