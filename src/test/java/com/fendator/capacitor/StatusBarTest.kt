/*
 * Fakes a display whose visible frame starts 72 px down, then starts MainActivity. It checks the
 * status bar height given to the web app, the bar's color and the bottom padding taken from window
 * insets. A second test uses the default display, which has no such offset.
 */
package com.fendator.capacitor

import android.graphics.Color
import android.graphics.Rect
import android.view.Display
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDisplay

// The window's visible frame starts 72 px down, below a status bar, as on a device.
@Implements(Display::class)
class StatusBarDisplay : ShadowDisplay() {
    @Implementation
    fun getRectSize(outRect: Rect) = outRect.set(0, 72, 1080, 2340)
}

class StatusBarTest : AppTest() {

    // The content's bottom padding after the window reports a 48 px bottom inset.
    private fun bottomPadding(activity: MainActivity): Int {
        // The first child of android.R.id.content is the activity's own layout root.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 48)).build()
        // Runs whatever insets listener the activity set on that view.
        ViewCompat.dispatchApplyWindowInsets(content, insets)
        return content.paddingBottom
    }

    @Test
    @Config(shadows = [StatusBarDisplay::class], qualifiers = "xxhdpi")
    fun handsTheStatusBarHeightToTheWebAppAndPadsTheContent() {
        val activity = startMain()
        // 72 px at xxhdpi, where density is 3, is 24 dp.
        assertEquals(24, callPlugin(activity, "FendatorUtils", "getStatusBarHeight").single().getInt("height"))
        assertEquals(Color.parseColor("#66000000"), activity.window.statusBarColor)
        assertEquals(48, bottomPadding(activity))
    }

    @Test
    fun leavesAllAloneWithoutAStatusBar() {
        val activity = startMain()
        assertNotEquals(Color.parseColor("#66000000"), activity.window.statusBarColor)
        // Here the 48 px inset is expected to leave the padding at 0.
        assertEquals(0, bottomPadding(activity))
    }
}
