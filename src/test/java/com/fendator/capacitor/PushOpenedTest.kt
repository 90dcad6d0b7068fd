/*
 * Covers both ways a push reaches the web app: as a new intent to a running activity, and as the
 * intent that starts the activity.
 */
package com.fendator.capacitor

import android.content.Intent
import com.getcapacitor.JSObject
import com.parse.ParsePushBroadcastReceiver.KEY_PUSH_DATA
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class PushOpenedTest : AppTest() {

    private val push = Intent().putExtra(KEY_PUSH_DATA, """{"alert":"News","url":"/news/1"}""")
    private val listen = JSObject().put("eventName", "pushOpened")

    @Test
    fun handsAnOpenedPushToTheWebApp() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val events = callPlugin(controller.get(), "FendatorParse", "addListener", listen)
        // An intent without push data must produce no event.
        controller.newIntent(Intent())
        assertEquals(0, events.size)
        controller.newIntent(push)
        assertEquals("/news/1", events.single().getString("url"))
    }

    @Test
    fun keepsThePushThatStartedTheAppUntilTheWebAppListens() {
        // This event fires before any listener exists, so it must be retained and delivered when
        // addListener comes.
        val activity = startMain(push)
        val events = callPlugin(activity, "FendatorParse", "addListener", listen)
        assertEquals("/news/1", events.single().getString("url"))
    }
}
