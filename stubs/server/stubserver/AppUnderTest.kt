package stubserver

import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin

/**
 * A test's setting (a JUnit rule): before each test the stand-in API server starts and the app is pointed at it;
 * after it (after the test's own @After) the server stops once the app stops asking, and Koin ends.
 */
class AppUnderTest : ExternalResource() {

    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start()
        AppDriver.pointAppAt(server)
    }

    override fun after() {
        server.stop()
        stopKoin()
    }
}
