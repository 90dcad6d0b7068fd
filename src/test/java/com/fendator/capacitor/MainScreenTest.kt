/*
 * Checks the bridge after a plain start: every plugin is registered, the app's chrome client is
 * installed, the orientation is portrait and the start URL is loaded.
 */
package com.fendator.capacitor

import android.content.pm.ActivityInfo
import com.fendator.capacitor.app.AppWebChromeClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainScreenTest : AppTest() {

    @Test
    fun startsTheBridgeWithTheTenPlugins() {
        val activity = startMain()
        val bridge = activity.bridge
        listOf("NativeModal", "Tabs", "Passcode", "Parse", "Utils", "ContactPicker", "Video", "ImageGallery", "Tracking", "DeepLink")
            .forEach { assertNotNull(it, bridge.getPlugin("Fendator$it")) }
        assertTrue(bridge.webView.webChromeClient is AppWebChromeClient)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals("http://localhost", shadowOf(bridge.webView).lastLoadedUrl)
    }
}
