/*
 * Log lines and file snapshots accumulate in two JSON arrays. uploadLogs wraps them with OS,
 * device and app fields and hands the serialized text to UploadLogsTask.
 */
package com.fendator.capacitor.app

import android.os.Build
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Date

// Collects log messages and files and uploads them as one JSON object to a given url.
class RemoteLogger(val title: String, val apiUrl: String) {

    private var logLines = JSONArray()
    private var logFiles = JSONArray()

    // add a log line / message
    fun logMessage(message: String) {
        logLines.put(message)
    }

    // add a file to be uploaded
    fun logFile(file: File) {
        val fileObject = JSONObject().apply {
            put("path", file.absolutePath)
            // Reads the whole file into memory when this is called, so later changes to the file
            // are not captured.
            put("content", file.readText())
            put("creationDate", Date(file.lastModified()).toString())
        }
        logFiles.put(fileObject)
    }

    fun uploadLogs() {
        val log = JSONObject().apply {
            put("os", "android")
            put(
                "version",
                "${Build.VERSION.SDK_INT} - (Android ${Build.VERSION.RELEASE})"
            )
            put("model", "${Build.MANUFACTURER} - (${Build.MODEL})")
            put("appVersion", "2021112356")
            put("msg", title)
            put(
                "payload", JSONObject().apply {
                    put("logs", logLines)
                    put("files", logFiles)
                }
            )
        }

        // The completion listener does nothing, and the arrays are not cleared, so a second upload
        // resends earlier entries.
        UploadLogsTask(apiUrl).apply {
            setListener(OnTaskCompleted { })
        }.execute(log.toString())
    }
}
