/*
 * Opens the old Cookies and local storage SQLite files read-only and keeps their cookies and
 * session ID in properties. It then reports through remoteLogger what it found. start() must run
 * before cookiesFound or sessionId are read, since until then they are empty and null. start()
 * never writes the marker itself: after the caller calls writeMigrationDoneMarker, every later
 * start() returns at once.
 */
package com.fendator.capacitor.app

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.File

// Reads the session that the app's previous Crosswalk WebView left in its data directory, once.
class SessionExtractor(
    private val dataDirPath: String,
    filesDir: File,
    private val userAgent: String,
    private val remoteLogger: RemoteLogger?,
) {
    var cookiesFound: List<CapacitorCookie> = emptyList()
        private set
    var sessionId: String? = null
        private set
    val sessionCookieIsFound get() = cookiesFound.any { it.name == SESSION_ID }

    private val marker = File(filesDir, "session_migration_done")
    val isAlreadyMigrated get() = marker.exists()

    fun writeMigrationDoneMarker() {
        marker.createNewFile()
    }

    fun start() {
        if (isAlreadyMigrated) return
        val store = File(dataDirPath, "app_xwalkcore/Default")
        // Columns map to the constructor by index. secure and httponly are stored as integers, and
        // any non-zero value counts as true.
        cookiesFound = query(
            File(store, "Cookies"),
            "SELECT name, value, path, expires_utc, secure, httponly FROM cookies",
        ) { CapacitorCookie(it.getString(0), it.getString(1), it.getString(2), it.getLong(3), it.getInt(4) != 0, it.getInt(5) != 0) }
        sessionId = query(
            File(store, "Local Storage/file__0.localstorage"),
            "SELECT value FROM ItemTable WHERE key = ?",
            SESSION_ID,
        ) { String(it.getBlob(0), Charsets.UTF_16LE) }.firstOrNull()
        remoteLogger?.run {
            logMessage("user agent: $userAgent")
            logMessage("cookies found: ${cookiesFound.joinToString { it.name }}")
            logMessage("session ID found: ${sessionId != null}")
            uploadLogs()
        }
    }

    // The rows of a store, none when it is not there.
    private fun <T> query(file: File, sql: String, vararg args: String, row: (Cursor) -> T): List<T> {
        if (!file.exists()) return emptyList()
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery(sql, args).use { cursor ->
                return generateSequence { if (cursor.moveToNext()) row(cursor) else null }.toList()
            }
        }
    }

    private companion object {
        // The name that MainActivity's URL parameter uses.
        const val SESSION_ID = "sessionID"
    }
}
