package stubserver

import app.support.UserSession
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin

/**
 * A test's setting (a JUnit rule): before each test the stand-in API server starts, the app is pointed at it and,
 * as in a new process, holds no user in memory from another test; after it (after the test's own @After) the
 * server stops once the app stops asking, the user in memory goes, and Koin ends.
 */
class AppUnderTest : ExternalResource() {

    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start()
        AppDriver.pointAppAt(server)
        UserSession.setCurrentUser(null)
    }

    override fun after() {
        server.stop()
        UserSession.setCurrentUser(null)
        stopKoin()
    }
}
