/*
 * Hosts the notification list by inflating a container and adding a new NotificationFragment on
 * first creation only, since the fragment manager restores the existing fragment when the activity
 * is recreated.
 */
package com.talberex.user.views

import android.os.Bundle
import app.upload.BaseActivity
import com.talberex.R
import notifications2.NotificationFragment

class NotificationsActivity : BaseActivity() {

    override fun getScreenName() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.layout, NotificationFragment.newInstance()).commit()
        }
    }
}
