/*
 * Gives tests a local server over a temporary folder of settings files. folder writes the files,
 * start runs the server and points https and the game_host property at it, and stop clears the
 * property. startApp and framesUntil are time-bounded waits: the first pumps the main looper
 * before the harness exists, the second draws frames through it. LocalServerTest ties start and
 * stop to a class's @BeforeClass and @AfterClass, so the server is up before the application
 * starts.
 */
package app.game

import android.os.Looper
import app.stub.LocalGameServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import velravan.alexey.princess2.AppHarness
import velravan.alexey.princess2.GameApplicationSDK16
import java.io.File
import java.nio.file.Files
import javax.net.ssl.HttpsURLConnection

/**
 * Test side of the local server stand-in: starts it on a free loopback port over a folder of
 * settings files, trusts its certificate for https and points the game's host setting (system
 * property game_host) at it. Call start from @BeforeClass: the application starts before a test
 * method runs.
 */
object LocalServers {
    fun folder(files: Map<String, ByteArray>): File {
        // Each call makes a new temporary folder; the map's keys become file names inside it.
        val folder = Files.createTempDirectory("ad_settings").toFile()
        files.forEach { (name, bytes) -> File(folder, name).writeBytes(bytes) }
        return folder
    }

    fun start(folder: File, tls: Boolean = true): LocalGameServer {
        // Port 0 lets the server pick a free port, which is read back through host().
        val server = LocalGameServer(folder, 0, tls).start()
        // This sets the JVM-wide default socket factory for HttpsURLConnection, so every later
        // https connection trusts the server; stop leaves it in place.
        HttpsURLConnection.setDefaultSSLSocketFactory(LocalGameServer.trust().socketFactory)
        System.setProperty("game_host", server.host())
        return server
    }

    fun stop(server: LocalGameServer) {
        server.stop()
        System.clearProperty("game_host")
    }

    /**
     * The harness plays the GL thread on the main thread, and Volley answers on the main thread,
     * so while the harness sets its surface up no answer is delivered and the start-up downloads
     * time out. As on a device, where GL has a thread of its own, the main thread is left free
     * (its looper run) until ready() holds or seconds pass; then the app is opened.
     */
    fun startApp(seconds: Int = 20, ready: (GameApplicationSDK16) -> Boolean): AppHarness {
        val app = RuntimeEnvironment.getApplication() as GameApplicationSDK16
        val deadline = System.currentTimeMillis() + seconds * 1000L
        // The deadline is only checked between idles; once it passes, the harness is returned
        // whether ready held or not.
        while (!ready(app) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return AppHarness()
    }

    /** Draws frames until done() holds or seconds pass; returns done(). */
    fun framesUntil(harness: AppHarness, seconds: Int = 20, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < deadline) {
            harness.frame()
            Thread.sleep(10)
        }
        // done() is evaluated once more after the loop, so a success on the last frame is still
        // reported.
        return done()
    }
}

/** Base of the test classes that talk to one local server with no settings files. */
abstract class LocalServerTest {
    companion object {
        lateinit var server: LocalGameServer

        @JvmStatic @BeforeClass
        fun up() {
            server = LocalServers.start(LocalServers.folder(emptyMap()))
        }

        @JvmStatic @AfterClass
        fun down() = LocalServers.stop(server)
    }
}
