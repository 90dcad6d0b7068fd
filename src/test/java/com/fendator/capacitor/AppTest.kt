/*
 * Base class for the app's tests. startMain runs MainActivity through its lifecycle, and
 * callPlugin reaches a plugin as the web app would and collects what it resolves. idleUntil lets
 * Parse's asynchronous work finish.
 */
package com.fendator.capacitor

import android.content.Intent
import android.os.Looper
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Robolectric starts App from the manifest before each test; a test starts MainActivity as Android would.
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    // Robolectric makes a new App for each test, but Firebase's default app outlives it.
    @After
    fun clearFirebase() = FirebaseApp.clearInstancesForTest()

    /**
     * setup() runs create, start, postCreate and resume, then makes the activity visible.
     */
    fun startMain(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    // Calls a plugin method as the web app does; returns each object that the call resolves with.
    fun callPlugin(activity: MainActivity, plugin: String, method: String, data: JSObject = JSObject()): List<JSObject> {
        val resolved = mutableListOf<JSObject>()
        val call = object : PluginCall(null, plugin, "1", method, data) {
            override fun resolve(data: JSObject) {
                resolved.add(data)
            }
        }
        // The returned list stays live: resolves that come later, such as retained events for a
        // listener, are added after return.
        activity.bridge.getPlugin(plugin).invoke(method, call)
        return resolved
    }

    // Runs the main looper, where Parse calls back, until done holds or 20 s have passed.
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Ends without failing at the deadline. The test's own asserts then report what is
        // missing.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
