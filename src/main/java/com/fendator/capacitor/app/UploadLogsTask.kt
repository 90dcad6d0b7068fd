/*
 * The task is built with a URL, given a listener, then executed with one JSON string. The POST
 * runs on a background thread, and onPostExecute hands the result to the listener on the main
 * thread.
 */
package com.fendator.capacitor.app

import android.os.AsyncTask
import com.getcapacitor.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

// POSTs the JSON string it is executed with to apiUrl and hands the response body, or null when the
// upload failed, to its listener.
class UploadLogsTask(private val apiUrl: String) : AsyncTask<String, Void, String?>() {

    private var listener: OnTaskCompleted? = null

    fun setListener(listener: OnTaskCompleted) {
        this.listener = listener
    }

    override fun doInBackground(vararg params: String): String? = try {
        (URL(apiUrl).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Kotlin's toByteArray encodes as UTF-8, which matches the declared charset.
            outputStream.use { it.write(params[0].toByteArray()) }
            // Reading the body waits for the response. An error status makes inputStream throw an
            // IOException, so the listener gets null.
            inputStream.bufferedReader().use { it.readText() }
        }
    } catch (e: IOException) {
        Logger.error("uploading the logs to $apiUrl failed", e)
        null
    }

    override fun onPostExecute(result: String?) {
        listener?.onTaskCompleted(result)
    }
}

fun interface OnTaskCompleted {
    fun onTaskCompleted(result: String?)
}
