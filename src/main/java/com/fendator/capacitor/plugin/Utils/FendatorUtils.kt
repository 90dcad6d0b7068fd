/*
 * Answers getStatusBarHeight from a static field, so every plugin instance sees the value last set
 * through setStatusBarHeight.
 */
package com.fendator.capacitor.plugin.Utils

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "FendatorUtils")
class FendatorUtils : Plugin() {

    @PluginMethod
    fun getStatusBarHeight(call: PluginCall) {
        // Resolves 0 until setStatusBarHeight has been called.
        call.resolve(JSObject().put("height", statusBarHeight))
    }

    companion object {
        // The latest status bar height in dp, measured by MainActivity on its first layout.
        private var statusBarHeight = 0

        fun setStatusBarHeight(height: Int) {
            statusBarHeight = height
        }
    }
}
