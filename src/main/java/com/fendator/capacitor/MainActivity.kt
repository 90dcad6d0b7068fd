/*
 * Hosts the Capacitor bridge. It locks orientation when a resource flag asks for it and registers
 * the app's plugins. On every start it installs a custom chrome client once, enables third-party
 * cookies, measures the status bar and tries a one-time session migration. The status bar
 * measurement waits for a layout pass, passes the height in dp to FendatorUtils, and then styles
 * the bar and pads the content above the bottom inset. Session migration reads the
 * SessionExtractor held by App. It then either injects saved cookies on the first page load or
 * reloads the current URL with a sessionID parameter, and writes the extractor's done marker in
 * each case.
 */
package com.fendator.capacitor

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.getcapacitor.BridgeActivity
import com.getcapacitor.WebViewListener
import com.fendator.capacitor.app.App
import com.fendator.capacitor.app.AppWebChromeClient
import com.fendator.capacitor.app.CapacitorCookie
import com.fendator.capacitor.plugin.ContactPicker.FendatorContactPicker
import com.fendator.capacitor.plugin.DeepLink.FendatorDeepLink
import com.fendator.capacitor.plugin.ImageGallery.FendatorImageGallery
import com.fendator.capacitor.plugin.NativeModal.FendatorNativeModal
import com.fendator.capacitor.plugin.Parse.FendatorParse
import com.fendator.capacitor.plugin.Passcode.FendatorPasscode
import com.fendator.capacitor.plugin.Tabs.FendatorTabs
import com.fendator.capacitor.plugin.Tracking.FendatorTracking
import com.fendator.capacitor.plugin.Utils.FendatorUtils
import com.fendator.capacitor.plugin.Video.FendatorVideo
import kotlin.math.roundToInt

class MainActivity : BridgeActivity() {

    /**
     * Guards setCustomWebChromeClient, because onStart runs on every return to the foreground and
     * would otherwise replace the client each time.
     */
    private var didSetWebChromeClient = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate, so the activity starts in portrait
        // instead of rotating after its content exists.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        registerPlugin(FendatorNativeModal::class.java)
        registerPlugin(FendatorTabs::class.java)
        registerPlugin(FendatorPasscode::class.java)
        registerPlugin(FendatorParse::class.java)
        registerPlugin(FendatorUtils::class.java)
        registerPlugin(FendatorContactPicker::class.java)
        registerPlugin(FendatorVideo::class.java)
        registerPlugin(FendatorImageGallery::class.java)
        registerPlugin(FendatorTracking::class.java)
        registerPlugin(FendatorDeepLink::class.java)
    }

    public override fun onStart() {
        super.onStart()
        setCustomWebChromeClient()
        // Runs on every start against the bridge's current WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(bridge.webView, true)
        calculateStatusBarHeight()
        migrateSessionIfNeeded()
    }

    public override fun onResume() {
        // Called before super.onResume, so the modal plugin has this activity as its context
        // before the bridge resumes.
        FendatorNativeModal.setBridgeContext(this)
        super.onResume()
    }

    public override fun onPause() {
        super.onPause()
        // Persists in-memory cookies, including migrated ones, to storage before the app may be
        // killed in the background.
        CookieManager.getInstance().flush()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        FendatorParse.actOnNewIntent(intent)
    }

    private fun setCustomWebChromeClient() {
        if (didSetWebChromeClient) {
            return
        }
        bridge.webView.webChromeClient = AppWebChromeClient(bridge)
        didSetWebChromeClient = true
    }

    private fun calculateStatusBarHeight() {

        val decorView = window.decorView as ViewGroup
        decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first callback, so each onStart measures only
                // once. A new listener is still added on the next onStart.
                decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val rectangle = Rect()
                decorView.getWindowVisibleDisplayFrame(rectangle)
                val statusBarPx = rectangle.top
                // Converts pixels to dp by dividing by densityDpi / 160. For example, a top of 72
                // px at 480 dpi gives 72 / 3 = 24 dp.
                val statusBarDp = statusBarPx / (resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
                // A zero top means no status bar is visible in the frame. In that case the height,
                // transparency and inset padding are all left unchanged.
                if (statusBarDp <= 0) {
                    return
                }
                FendatorUtils.setStatusBarHeight(statusBarDp.roundToInt())
                setStatusBarTransparent()
                addWindowInsetListener()
            }
        })
    }

    fun setLayoutFullscreen() {
        // ORs the new flags into the existing ones, so previously set system UI flags are kept.
        var flags = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.decorView.systemUiVisibility = flags
    }

    internal fun setStatusBarTransparent() {
        // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set because
        // statusBarColor only takes effect under that combination.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        )
        window.statusBarColor = Color.parseColor("#66000000")
    }

    // Pads the content view at the bottom by the system window inset
    internal fun addWindowInsetListener() {
        val content = findViewById<View>(android.R.id.content) as ViewGroup
        // The first child of android.R.id.content is the activity's own root view.
        val view = content.getChildAt(0)
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            v.setPadding(
                0,
                0,
                0,
                insets.systemWindowInsetBottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    private fun migrateSessionIfNeeded() {
        // If the application is not App or no extractor exists, migration is skipped silently.
        val app = application as? App ?: return
        val extractor = app.sessionExtractor ?: return
        // Once the extractor reports that migration is done, every later onStart stops here.
        if (extractor.isAlreadyMigrated) {
            return
        }

        if (extractor.sessionCookieIsFound) {
            // session cookies found: migrate them into the WebView
            migrateCookies(
                cookies = extractor.cookiesFound.toTypedArray(),
                onComplete = { extractor.writeMigrationDoneMarker() },
            )
            return
        }

        val sessionId = extractor.sessionId
        if (sessionId != null) {
            // session ID is found in local storage. Load the requested URL with the parameter sessionId
            migrateSessionFromLocalStorage(
                sessionId = sessionId,
                onComplete = { extractor.writeMigrationDoneMarker() },
            )
            return
        }

        // There is no session cookie and no session ID, so the migration is marked as done.
        extractor.writeMigrationDoneMarker()
    }

    private fun migrateCookies(cookies: Array<CapacitorCookie>, onComplete: () -> Unit) {
        // An empty array returns without calling onComplete, so no done marker is written and the
        // next onStart tries again.
        if (cookies.isEmpty()) {
            return
        }

        // Cookies are set on the first page load and scoped to that page's URL. The listener
        // removes itself so this happens once, after the bridge has gone through its listeners.
        bridge.addWebViewListener(object : WebViewListener() {
            override fun onPageLoaded(webView: WebView?) {
                bridge.webView.post { bridge.removeWebViewListener(this) }
                val cookieManager = CookieManager.getInstance()
                cookies.forEach { cookie ->
                    cookieManager.setCookie(webView?.url, cookie.toString())
                }
                cookieManager.flush()
                // The marker is written only after the cookies are flushed.
                onComplete()
            }
        })
    }

    private fun migrateSessionFromLocalStorage(sessionId: String, onComplete: () -> Unit) {
        // If no page URL exists yet, migration is marked done without sending the session ID.
        val url = bridge.webView.url ?: run {
            onComplete()
            return
        }
        val queryParam = if (url.contains("?")) "&" else "?"

        val sessionIdUrl = "$url${queryParam}sessionID=$sessionId"
        bridge.webView.loadUrl(sessionIdUrl)

        // Runs as soon as the load is issued, not when the page finishes loading.
        onComplete()
    }
}
