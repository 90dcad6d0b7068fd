/*
 * Writes the old WebView's stores by hand, then runs a fresh SessionExtractor and MainActivity and
 * reports a finished page to drive the migration. The tests pin these outcomes. A sessionID cookie
 * goes into CookieManager and the URL stays unchanged. A local storage ID alone reloads the page
 * with a sessionID parameter. The marker is written even with no old data. An existing marker
 * leaves cookies and URL untouched.
 */
package com.fendator.capacitor

import android.database.sqlite.SQLiteDatabase
import android.webkit.CookieManager
import android.webkit.WebView
import com.fendator.capacitor.app.App
import com.fendator.capacitor.app.SessionExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.io.File

// Robolectric loads no page: this WebView has loaded all of it when its client is told so.
@Implements(WebView::class)
class LoadedWebView : ShadowWebView() {
    @Implementation
    fun getProgress() = 100
}

@Config(shadows = [LoadedWebView::class])
class SessionMigrationTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication() as App

    // Writes a store of the old WebView under app_xwalkcore/Default.
    private fun store(name: String, schema: String, vararg rows: Array<Any>) {
        // The parent folder is created so that names with a folder, such as Local Storage, work.
        val file = File(app.applicationInfo.dataDir, "app_xwalkcore/Default/$name").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE $schema")
            // The table name is the schema's first word, and one placeholder per value binds each
            // row.
            rows.forEach { db.execSQL("INSERT INTO ${schema.substringBefore(' ')} VALUES (${it.joinToString { "?" }})", it) }
        }
    }

    private fun oldCookies() = store(
        "Cookies",
        "cookies (host_key, name, value, path, expires_utc, secure, httponly)",
        arrayOf("localhost", "sessionID", "c42", "/", 0, 0, 1),
        // expires 2030-01-01 00:00:00 GMT
        arrayOf("localhost", "lang", "de", "/", 13_537_929_600_000_000L, 1, 0),
    )

    private fun oldLocalStorage() = store(
        "Local Storage/file__0.localstorage",
        "ItemTable (key, value)",
        arrayOf("sessionID", "s42".toByteArray(Charsets.UTF_16LE)),
    )

    // App.onCreate ran its extractor before the stores were written: the app gets a new one. Returns
    // the page's URL after it has loaded.
    private fun migrate(extractor: SessionExtractor): String {
        // Must happen before startMain, so MainActivity sees this extractor and not the one
        // App.onCreate made.
        app.sessionExtractor = extractor.apply { start() }
        val webView = startMain().bridge.webView
        // The migration runs when the client hears of a finished page, so it is called here
        // directly.
        webView.webViewClient.onPageFinished(webView, webView.url)
        return shadowOf(webView).lastLoadedUrl
    }

    /**
     * A null logger means nothing is uploaded.
     */
    private fun extractor() = SessionExtractor(app.applicationInfo.dataDir, app.filesDir, "agent", null)

    @Test
    fun movesTheOldCookiesIntoTheWebView() {
        oldCookies()
        oldLocalStorage()
        val extractor = extractor()
        // With a sessionID cookie present, the local storage ID is not used and the page is not
        // reloaded.
        assertEquals("http://localhost", migrate(extractor))
        assertEquals(
            listOf("sessionID=c42; Path=/; HttpOnly", "lang=de; Path=/; Expires=Tue, 01 Jan 2030 00:00:00 GMT; Secure"),
            extractor.cookiesFound.map { it.toString() },
        )
        // Only the session cookie comes back, because lang is Secure and this URL is http.
        assertEquals("sessionID=c42", CookieManager.getInstance().getCookie("http://localhost"))
        assertTrue(extractor.isAlreadyMigrated)
    }

    @Test
    fun reloadsThePageWithTheLocalStorageSessionId() {
        oldLocalStorage()
        val extractor = extractor()
        assertEquals("http://localhost?sessionID=s42", migrate(extractor))
        assertTrue(extractor.isAlreadyMigrated)
    }

    @Test
    fun marksTheMigrationDoneWhenThereIsNoSession() {
        val extractor = extractor()
        assertEquals("http://localhost", migrate(extractor))
        assertTrue(extractor.isAlreadyMigrated)
    }

    @Test
    fun aWrittenMarkerLeavesEverythingAlone() {
        oldCookies()
        oldLocalStorage()
        // A marker written beforehand makes start() read nothing.
        extractor().writeMigrationDoneMarker()
        assertEquals("http://localhost", migrate(extractor()))
        assertNull(CookieManager.getInstance().getCookie("http://localhost"))
    }
}
