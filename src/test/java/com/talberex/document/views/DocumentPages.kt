package com.talberex.document.views

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.document.lists.DocumentDetailFragment
import com.talberex.R
import stubserver.AppDriver
import stubserver.StubServer

/** The tests' way to a document's page: its deep link from the start, the page that a pager shows, and its report. */

/** Starts the app on the deep link of document [id], signed in as [user] of the stand-in server when given. */
fun openDocument(server: StubServer, id: String, user: String? = null): AppDriver {
    val driver = AppDriver().onboarded()
    user?.let { driver.signedInAs(server, it) }
    return driver.launch("talberex://document/$id")
}

/** The document page (DocumentDetailFragment) that the pager of [activity] (DocumentSwitchActivity) shows. */
fun documentPage(activity: Activity): DocumentDetailFragment {
    val pager = activity.findViewById<ViewPager>(R.id.viewPager)
    return pager.adapter!!.instantiateItem(pager, pager.currentItem) as DocumentDetailFragment
}

/** In the open reasons sheet, picks the reason of tag [reason], then sends the report sheet [sheet] with [comment]. */
fun sendReport(driver: AppDriver, sheet: View, reason: String, comment: String) {
    var row: View = driver.dialog()!!.window!!.decorView.findViewWithTag(reason)
    while (!row.hasOnClickListeners()) row = row.parent as View
    row.performClick()
    driver.settle()
    sheet.findViewById<TextView>(R.id.editComment).text = comment
    sheet.findViewById<View>(R.id.buttonSendReport).performClick()
}
