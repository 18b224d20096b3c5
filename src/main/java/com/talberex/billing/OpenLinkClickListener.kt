/*
 * When a view is clicked, opens the link's URL and title in the web view screen, passing empty
 * strings when either is null.
 */
package com.talberex.billing

import android.view.View
import com.talberex.common.models.Link
import com.talberex.common.views.WebViewActivity

internal class OpenLinkClickListener(
    private val link: Link,
    private val activity: PremiumDocumentActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.startActivity(
            WebViewActivity.createIntent(
                activity.applicationContext,
                link.url.orEmpty(),
                link.title.orEmpty()
            )
        )
    }

}
