package stubserver

import android.app.Activity
import android.app.ActivityThread
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di2.AppPreferences
import config.ConfigStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Runs the app under Robolectric as Android would: the launcher Activity with its launch intent, then every
 * Activity the app starts, running the main looper (and giving background work time) until the app settles.
 * An Activity that another covers is paused and stopped; one that finishes is paused, stopped and destroyed, its
 * result goes to the Activity that started it for a result, and that one comes back to the front.
 */
class AppDriver(private val settleMillis: Long = 3000, private val timeoutMillis: Long = 30000) {

    /** The activities reached, in order. */
    val reached = mutableListOf<Activity>()

    /** Intents for other apps (a browser, the store, a chooser) that the app started: they don't run here. */
    val external = mutableListOf<Intent>()

    private val controllers = mutableMapOf<Activity, ActivityController<Activity>>()
    private val callers = mutableMapOf<Activity, Activity>()
    private val stopped = mutableSetOf<Activity>()
    private val destroyed = mutableSetOf<Activity>()

    /** The Activity in front: the last one reached that isn't finishing (else the last one). */
    val front: Activity get() = reached.lastOrNull { !it.isFinishing } ?: reached.last()

    fun launch(link: String? = null, until: (AppDriver) -> Boolean = { false }): AppDriver {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), LAUNCHER)
        link?.let { intent.putExtra("link", it) }
        start(intent)
        return settle(until)
    }

    /** Runs the main looper until no new Activity has started for [settleMillis], or until [until] holds. */
    fun settle(until: (AppDriver) -> Boolean = { false }): AppDriver {
        val deadline = System.currentTimeMillis() + timeoutMillis
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < settleMillis && !until(this)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
            reached.filter { it.isFinishing && it !in destroyed }.forEach { end(it) }
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next?.component == null) {
                next?.let { external += it }
            } else {
                cover(next)
                quietSince = System.currentTimeMillis()
            }
        }
        return this
    }

    private fun start(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller: ActivityController<Activity> = Robolectric.buildActivity(type, intent).setup()
        reached += controller.get()
        controllers[controller.get()] = controller
    }

    /** Starts an Activity over the one in front, which is paused and stopped. */
    private fun cover(intent: Intent) {
        val caller = reached.lastOrNull { !it.isFinishing }
        caller?.let { controllers[it]?.pause() }
        start(intent)
        caller?.let { callers[reached.last()] = it; controllers[it]?.stop(); stopped += it }
    }

    /** Ends a finished Activity; its caller gets its result (when it asked for one) and comes back to the front. */
    private fun end(finished: Activity) {
        destroyed += finished
        val controller = controllers.getValue(finished)
        val running = stopped.add(finished)
        if (running) controller.pause()
        callers.remove(finished)?.takeIf { !it.isFinishing && it !in destroyed }?.let { caller ->
            if (requestCode(finished.intent) >= 0) {
                shadowOf(caller).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
            }
            controllers[caller]?.restart()?.resume()
            stopped -= caller
        }
        if (running) controller.stop()
        controller.destroy()
    }

    /** The request code an Activity was started with (-1: not for a result), as Robolectric's instrumentation keeps it. */
    private fun requestCode(intent: Intent): Int {
        val instrumentation = Shadow.extract<Any>((RuntimeEnvironment.getActivityThread() as ActivityThread).instrumentation)
        val lookup = instrumentation.javaClass.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent::class.java)
        lookup.isAccessible = true
        val target = lookup.invoke(instrumentation, intent)
        return target.javaClass.getDeclaredField("requestCode").also { it.isAccessible = true }.getInt(target)
    }

    /** The dialog in front, if one shows. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts that a view tree shows, in order. */
    fun texts(root: View): List<String> {
        if (!root.isShown) return emptyList()
        if (root is TextView) return listOfNotNull(root.text?.toString()?.takeIf { it.isNotBlank() })
        if (root is ViewGroup) return (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        return emptyList()
    }

    fun screenTexts(): List<String> = texts(front.window.decorView) + (dialog()?.window?.decorView?.let { texts(it) } ?: emptyList())

    /** Saves a PNG of the front screen (with its dialog on top) under target/screenshots. */
    fun screenshot(name: String): File {
        val root = front.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog()?.window?.decorView?.let { dialogView ->
            canvas.save()
            canvas.translate((root.width - dialogView.width) / 2f, (root.height - dialogView.height) / 2f)
            dialogView.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screenshots/$name.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** A returning user: the first-run onboarding was already seen. */
    fun onboarded(): AppDriver {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppPreferences.preferencesName, Context.MODE_PRIVATE)
            .edit().putBoolean("onboarding", true).commit()
        return this
    }

    /** Signs in as a user of the stand-in server: the app's session store gets that user's api key and id. */
    fun signedInAs(server: StubServer, userId: String): AppDriver {
        val apiKey = server.data().getAsJsonObject("apiKeys").entrySet().first { it.value.asString == userId }.key
        val session = ConfigStore(RuntimeEnvironment.getApplication())
        session.setToken(apiKey)
        session.setUserId(userId)
        return this
    }

    /** Starts an Activity over the one in front from the intent its caller would send, then settles. */
    fun open(intent: Intent): AppDriver {
        cover(intent)
        return settle()
    }

    companion object {
        const val LAUNCHER = "com.talberex.home.activities.SplashScreenActivity"

        /** Points the app at a stand-in server: the settings the app reads for its configuration and API. */
        fun pointAppAt(server: StubServer) {
            System.setProperty("talberex.configurationUrl", server.configurationUrl())
            System.setProperty("talberex.apiUrl", server.baseUrl())
            System.setProperty("talberex.mapboxApiUrl", server.baseUrl() + "mapbox/")
        }
    }
}
