/*
 * On click, passes the held SKU details, which may be null, to the activity's legal dialog.
 */
package com.talberex.billing

import android.view.View
import com.android.billingclient.api.SkuDetails
import com.talberex.common.models.ProductInfo

internal class PurchaseClickListener(
    private val details: SkuDetails?,
    private val activity: PremiumDocumentActivity,
    private val list: List<*>?,
    info: ProductInfo
) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.showLegalDialog(details)
    }

}
