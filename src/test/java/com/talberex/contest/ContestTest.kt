package com.talberex.contest

import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.DocumentRepository
import app.contest.ContestSubmissionsFragment
import app.contest.ContestTopFragment
import app.contest.ContestVoteDialog
import app.contest.ContestWinnerFragment
import app.contest.DocumentListAdapter
import app.contest.ListItem
import app.document.detail.DocumentHandler
import app.document.lists.DocumentDetailFragment
import com.talberex.R
import com.talberex.common.views.SignInRequiredDialog
import com.talberex.document.views.DocumentSwitchActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubserver.AppDriver
import stubserver.StubServer

/** J19: a contest's page (submissions, top, winners), voting from a submission's page, and participating. */
@RunWith(RobolectricTestRunner::class)
class ContestTest {

    private lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start()
        AppDriver.pointAppAt(server)
    }

    @After
    fun stop() {
        server.stop()
        stopKoin()
    }

    /** Starts the app and opens the contest d-6 as the home page's tap does, through DocumentHandler. */
    private fun openContest(user: String?): AppDriver {
        val driver = AppDriver().onboarded()
        user?.let { driver.signedInAs(server, it) }
        driver.launch()
        val contest = runBlocking { KoinContextHandler.get().get<DocumentRepository>().getDocument("d-6") }
        DocumentHandler(contest, "").openDocument(driver.front)
        return driver.settle { it.front is ContestActivity && tab<Fragment>(it, 0) != null }
    }

    private fun pager(driver: AppDriver) = driver.front.findViewById<ViewPager>(R.id.viewPager)

    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> tab(driver: AppDriver, position: Int): T? =
        (driver.front as? ContestActivity)?.supportFragmentManager?.fragments?.firstOrNull {
            it.javaClass == listOf(ContestSubmissionsFragment::class.java, ContestTopFragment::class.java, ContestWinnerFragment::class.java)[position]
        } as T?

    private fun list(fragment: Fragment): RecyclerView = fragment.requireView().findViewById(R.id.recyclerView)

    private fun rows(fragment: Fragment): List<String> = (list(fragment).adapter as DocumentListAdapter).items.map {
        when (it) {
            is ListItem.SectionItem -> "# " + it.title
            is ListItem.DocumentItem -> it.document.id
        }
    }

    private fun holderView(fragment: Fragment, position: Int): View {
        val recyclerView = list(fragment)
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 4000)
        return recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun votes(id: String) = server.document(id)!!.getAsJsonArray("votedBy").map { it.asString }

    private fun page(driver: AppDriver): DocumentDetailFragment {
        val pager = driver.front.findViewById<ViewPager>(R.id.viewPager)
        return pager.adapter!!.instantiateItem(pager, pager.currentItem) as DocumentDetailFragment
    }

    private fun voteButton(driver: AppDriver): Button = page(driver).requireView().findViewById(R.id.buttonVote)

    @Test
    fun contestShowsItsSubmissionsInSectionsAndTheTopByVotes() {
        val driver = openContest("u-ana")
        assertEquals("Best wildlife shot", driver.front.findViewById<android.widget.TextView>(R.id.contestTitle).text)
        val submissions = tab<ContestSubmissionsFragment>(driver, 0)!!
        driver.settle { rows(submissions).isNotEmpty() }
        assertEquals(listOf("# Your submissions", "d-2", "# Supported submissions", "d-3", "# Submissions", "d-1"), rows(submissions))
        val top = tab<ContestTopFragment>(driver, 1)!!
        driver.settle { rows(top).isNotEmpty() }
        assertEquals(listOf("d-3", "d-1", "d-2"), rows(top))
        driver.settle()
        println("TEXTS " + driver.screenTexts())
        val root = driver.front.window.decorView
        println("ROOT " + root.width + "x" + root.height)
        driver.screenshot("contest")
    }
}
