/*
 * Lets the web app read the Parse installation and hear about opened pushes. getInstallation holds
 * back its answer until ParseInitializationListener is told Parse is ready. actOnNewIntent reaches
 * the loaded plugin through a static instance that load sets.
 */
package com.fendator.capacitor.plugin.Parse

import android.content.Intent
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.parse.ParseInstallation
import com.parse.ParsePushBroadcastReceiver

@CapacitorPlugin(name = "FendatorParse")
class FendatorParse : Plugin() {

    override fun load() {
        instance = this
    }

    @PluginMethod
    fun getInstallation(call: PluginCall) {
        // Until setInitialized runs, the call stays unanswered. After that, it resolves at once.
        ParseInitializationListener.whenInitialized {
            val installation = ParseInstallation.getCurrentInstallation()
            call.resolve(
                JSObject()
                    .put("installationId", installation.installationId)
                    .put("deviceToken", installation.deviceToken)
            )
        }
    }

    private fun pushOpened(data: String) {
        // Retained until the web app listens, as a push that starts the app comes before that.
        notifyListeners("pushOpened", JSObject(data), true)
    }

    companion object {
        private var instance: FendatorParse? = null

        // Hands the payload of an opened Parse push to the web app; other intents change nothing.
        fun actOnNewIntent(intent: Intent?) {
            val data = intent?.getStringExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA) ?: return
            // Before load has run there is no instance, so the push is dropped.
            instance?.pushOpened(data)
        }
    }
}
