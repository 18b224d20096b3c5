package stubserver

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start command (see README): starts the stand-in API server, launches the app under Robolectric
 * with an optional deep link (`-Dlink=...`), and prints each Activity it reaches with the text its screen
 * shows; the front screen is saved as target/screenshots/start.png. The app starts as for a returning user
 * (`-DfirstRun=true`: as on its first run), signed out (`-Duser=<id>`: signed in as that stand-in user).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [VideoDevice.SurfaceViewWithSurface::class])
class StartApp {

    @Test
    fun start() {
        val server = StubServer.start()
        try {
            AppDriver.pointAppAt(server)
            VideoDevice.install()
            println("Stand-in API server: ${server.baseUrl()}")
            val driver = AppDriver()
            if (System.getProperty("firstRun") != "true") driver.onboarded()
            System.getProperty("user")?.takeIf { it.isNotBlank() }?.let { driver.signedInAs(server, it) }
            driver.launch(System.getProperty("link")?.takeIf { it.isNotBlank() })
            driver.reached.forEach { activity ->
                println("Reached ${activity.javaClass.name}" + if (activity.isFinishing) " (finished)" else "")
            }
            println("Front screen ${driver.front.javaClass.simpleName} shows:")
            driver.screenTexts().forEach { println("  $it") }
            println("Screenshot: ${driver.screenshot("start").absolutePath}")
        } finally {
            server.stop()
        }
    }
}
