package com.talberex.contest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.contest.ContestSubmissionsFragment
import app.contest.ContestTopFragment
import app.contest.ContestViewModel
import app.contest.ContestWinnerFragment
import app.di.GlideApp
import app.document.detail.DocumentHandler
import app.support.ViewUtils
import app.upload.CameraUploadActivity
import com.google.android.material.tabs.TabLayout
import com.talberex.R
import com.talberex.camera.CameraPostActivity
import com.talberex.common.models.Document
import com.talberex.common.network.ImageUrls
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.util.Date

/**
 * A contest page: a header with the contest image and title over three tabs (submissions, top,
 * winners), the app/contest fragments. The fragments share ContestViewModel with this activity and
 * report their scroll here, so the header follows the list and the other tabs keep the same offset.
 * Participating picks a media from the gallery sheet and posts it into the contest.
 */
class ContestActivity : CameraUploadActivity() {

    interface ContestListener {
        fun onScrolled(dy: Int, offset: Int)
        fun onDocumentRemoved(document: Document)
        fun onDocumentChanged(document: Document)
        fun onContentRefreshed() {}
    }

    private val viewModel: ContestViewModel by viewModel()

    private val headerHeight by lazy { ViewUtils.screenWidth(this) * 288 / 412 }

    private val listeners: List<ContestListener>
        get() = supportFragmentManager.fragments.filterIsInstance<ContestListener>()

    val isStarted: Boolean get() = isPast(viewModel.contest.dateTimeStart)

    val isTopStarted: Boolean get() = isPast(viewModel.contest.dateTimeTop)

    fun isEnded(): Boolean = isPast(viewModel.contest.dateTimeEnd)

    private fun isPast(dateTime: String?) = viewModel.contest.getDate(dateTime)?.before(Date()) == true

    override fun getScreenName() = "Contest"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val document = intent.extras?.getParcelable<Document>(EXTRA_DOCUMENT)
        if (document == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_contest)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""

        findViewById<LinearLayout>(R.id.contestHeader).layoutParams.height = headerHeight
        findViewById<TextView>(R.id.contestTitle).text = document.title
        GlideApp.with(this)
            .load(ImageUrls.imageUrlForDocument(document))
            .into(findViewById<ImageView>(R.id.contestImage))

        viewModel.fetchContest(document.id) { success ->
            if (success) showContest() else finish()
        }
    }

    private fun showContest() {
        val contest = viewModel.contest
        findViewById<TextView>(R.id.contestTitle).text = contest.title
        viewModel.addView(contest.id)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 3

            override fun getItem(position: Int): Fragment = when (position) {
                0 -> ContestSubmissionsFragment.newInstance()
                1 -> ContestTopFragment.newInstance()
                else -> ContestWinnerFragment.newInstance()
            }

            override fun getPageTitle(position: Int): CharSequence = getString(
                when (position) {
                    0 -> R.string.contest_tab_submissions
                    1 -> R.string.contest_tab_top
                    else -> R.string.contest_tab_winners
                }
            )
        }
        // The tabs keep their list's layout manager for their whole life: their views stay alive
        viewPager.offscreenPageLimit = 2
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        // An ended contest opens on its winners
        if (isEnded()) viewPager.currentItem = 2
    }

    /**
     * Called by the shown tab as its list scrolls: the header moves up with the list until only
     * the tab bar is left, and the other tabs scroll to the same offset.
     */
    fun onOffsetChanged(dy: Int, offset: Int) {
        val maxOffset = headerHeight - ViewUtils.dpToPixelSystem(50)
        findViewById<View>(R.id.contestHeader).translationY = -Math.min(offset, maxOffset).toFloat()
        listeners.forEach { it.onScrolled(dy, offset) }
    }

    /**
     * A tapped entry opens its document, with the vote button until the contest ends; the result
     * comes back under 837.
     */
    fun configureShareHandler(handler: DocumentHandler) {
        handler.forceSwitch = !isEnded()
        handler.openDocument(this)
    }

    override fun openCameraPost(file: File) = startActivityForResult(
        CameraPostActivity.createIntent(applicationContext, Uri.fromFile(file).toString(), viewModel.contest),
        REQUEST_CODE_POST
    )

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_CODE_POST && resultCode == Activity.RESULT_OK) {
            listeners.forEach { it.onContentRefreshed() }
            setResult(Activity.RESULT_OK, Intent().putExtra("refresh", true))
        }
    }

    override fun onDocumentChanged(document: Document) {
        listeners.forEach { it.onDocumentChanged(document) }
    }

    override fun onDocumentDeleted(document: Document) {
        listeners.forEach { it.onDocumentRemoved(document) }
    }

    /** A vote given or taken back on a document page: the tabs load again. */
    override fun onDocumentsRefreshed() {
        listeners.forEach { it.onContentRefreshed() }
    }

    companion object {
        private const val EXTRA_DOCUMENT = "extra_document"
        private const val REQUEST_CODE_POST = 44445

        fun createIntent(context: Context, document: Document): Intent {
            val intent = Intent(context, ContestActivity::class.java)
            intent.putExtra(EXTRA_DOCUMENT, document)
            return intent
        }
    }
}
