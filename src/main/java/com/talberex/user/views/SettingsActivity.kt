/*
 * Hosts SettingsFragment under its own toolbar and, as a Reloadable, turns reload into a full
 * logout. reload clears the stored configuration, the in-memory user and the Facebook and Google
 * sessions, logs an analytics event, and then restarts the app at the splash screen in a fresh
 * task. Back and up both go through onBackPressed, which puts the settings title back when the
 * last back-stack entry is popped.
 */
package com.talberex.user.views

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.upload.BaseActivity
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.talberex.R
import com.talberex.home.activities.SplashScreenActivity
import org.koin.android.ext.android.inject
import notifications2.Reloadable
import notifications2.SettingsFragment
import config.ConfigStore
import app.support.AnalyticsTracker
import app.support.UserSession

class SettingsActivity : BaseActivity(), Reloadable {

    private val userRepository: ConfigStore by inject()

    override fun reload() {
        userRepository.logout()
        // The signed-in user kept in memory goes too, else the screens after the splash still show them
        UserSession.setCurrentUser(null)
        LoginManager.getInstance().logOut()
        // Google sign-out runs asynchronously with an empty completion listener, and the splash
        // screen is started without waiting for it.
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut().addOnCompleteListener { }
        AnalyticsTracker.logEvent("Clicked",  "Settings - Logout")

        val intent = Intent(this, SplashScreenActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK removes every activity in the task, including this one, so
            // back from the splash cannot reach the signed-in screens.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    override fun getScreenName() = "Settings"

    override fun onBackPressed() {
        // The root fragment is added without addToBackStack, so with one entry left this pop
        // returns to it and the root title applies again.
        if(supportFragmentManager.backStackEntryCount == 1) {
            title = getString(R.string.settings_title)
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.settings_title)

        if(savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.layout,
                SettingsFragment.newInstance()
            ).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if(item.itemId == android.R.id.home) {
            // Up is routed through onBackPressed so the title reset above also applies.
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
