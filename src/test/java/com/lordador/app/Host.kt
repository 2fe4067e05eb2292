package com.lordador.app

import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The host's part before the app starts: a device with external storage. */
class HostRule : ExternalResource() {
    override fun before() { ShadowEnvironment.addExternalDir("sdcard") }
    /**
     * The engine's threads outlive a test: its scans end before the next test's catalogue opens. Main-thread work still
     * queued runs now: Robolectric drops it, and Compose's shared UI dispatcher (the shelf's paging runs on it) then waits
     * for it in every later test.
     */
    override fun after() {
        com.lordador.app.core.NativeBridge.scanCancel(); while (com.lordador.app.core.NativeBridge.scanProgress()[0] == 1L) Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** MainActivity started on that host. */
class AppRule(val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> = createAndroidComposeRule<MainActivity>()) :
    TestRule by RuleChain.outerRule(HostRule()).around(compose)

/** Waits (real time, [ms] at most) until [ok] holds, letting the UI settle between looks. */
fun AndroidComposeTestRule<*, *>.until(ms: Long = 10_000, what: () -> Any = { "" }, ok: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        mainClock.advanceTimeBy(50) // the UI's clock keeps up with real time, as on a device
        waitForIdle()
        if (ok()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out: ${what()}")
        Thread.sleep(50)
    }
}

/** The app's own ShelfViewModel, the one AppRoot uses. */
val AppRule.shelf get() = androidx.lifecycle.ViewModelProvider(compose.activity)[com.lordador.app.shelf.ShelfViewModel::class.java]

/** The stand-in servers of stubs/servers.py on a free loopback port, for one test. */
class StandIns : ExternalResource() {
    val port = java.net.ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port"
    private var p: Process? = null
    override fun before() {
        p = ProcessBuilder("python3", "stubs/servers.py", "$port").inheritIO().start()
        val end = System.currentTimeMillis() + 10_000
        while (runCatching { java.net.Socket("127.0.0.1", port).close() }.isFailure) { check(System.currentTimeMillis() < end); Thread.sleep(50) }
    }
    public override fun after() { p?.destroy(); p?.waitFor() }
    fun stats() = org.json.JSONObject(java.net.URL("$url/stats").readText())
}

/** The app's window as drawn now. */
fun AndroidComposeTestRule<*, *>.shot(): android.graphics.Bitmap = activity.window.decorView.let { v ->
    android.graphics.Bitmap.createBitmap(v.width, v.height, android.graphics.Bitmap.Config.ARGB_8888).also { v.draw(android.graphics.Canvas(it)) } }

/** The texts of every window on screen. */
fun AndroidComposeTestRule<*, *>.screen() = onAllNodes(androidx.compose.ui.test.isRoot(), true).fetchSemanticsNodes().flatMap { texts(it) }
