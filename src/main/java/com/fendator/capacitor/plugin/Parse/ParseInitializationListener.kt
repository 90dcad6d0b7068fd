/*
 * Actions queued before setInitialized run once, in order, on the thread that calls it. Later ones
 * run at once on the caller's thread.
 */
package com.fendator.capacitor.plugin.Parse

// Tells when App has handed Parse the device token, and runs what waited for that.
object ParseInitializationListener {

    private var initialized = false
    private val waiting = mutableListOf<() -> Unit>()

    @Synchronized
    fun setInitialized() {
        initialized = true
        waiting.forEach { it() }
        waiting.clear()
    }

    @Synchronized
    fun whenInitialized(action: () -> Unit) {
        if (initialized) action() else waiting.add(action)
    }
}
