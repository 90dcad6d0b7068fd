/*
 * Runs a local HTTP server and uploads two lines and one file through RemoteLogger. It then checks
 * the JSON body the server received.
 */
package com.fendator.capacitor

import com.fendator.capacitor.app.RemoteLogger
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

class RemoteLoggerTest : AppTest() {

    @Test
    fun uploadsTheLinesAndFilesAsOneJsonObject() {
        val received = ArrayBlockingQueue<String>(1)
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/logs") {
            received.add(it.requestBody.reader().readText())
            // The -1 means no response body is sent.
            it.sendResponseHeaders(200, -1)
            it.close()
        }
        server.start()
        val file = File.createTempFile("app", ".log").apply { writeText("crashed") }
        RemoteLogger("Session", "http://127.0.0.1:${server.address.port}/logs").apply {
            logMessage("one")
            logMessage("two")
            logFile(file)
        }.uploadLogs()
        // Waits up to 10 s. If nothing arrived, poll returns null and !! fails the test.
        val log = JSONObject(received.poll(10, TimeUnit.SECONDS)!!)
        server.stop(0)

        assertEquals("android", log.getString("os"))
        assertEquals("Session", log.getString("msg"))
        val payload = log.getJSONObject("payload")
        // Lines keep the order of the logMessage calls.
        assertEquals("""["one","two"]""", payload.getJSONArray("logs").toString())
        val sent = payload.getJSONArray("files").getJSONObject(0)
        // A file is sent as its absolute path together with its text.
        assertEquals(file.absolutePath, sent.getString("path"))
        assertEquals("crashed", sent.getString("content"))
    }
}
