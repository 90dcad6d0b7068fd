/*
 * A plugin with no methods. Its companion keeps one process-wide Context.
 */
package com.fendator.capacitor.plugin.NativeModal

import android.content.Context
import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "FendatorNativeModal")
class FendatorNativeModal : Plugin() {

    companion object {
        // The activity that the modal is shown over, handed on by MainActivity.onResume.
        internal var bridgeContext: Context? = null

        /**
         * Each call replaces the last one. The field is null until the first call.
         */
        fun setBridgeContext(context: Context) {
            bridgeContext = context
        }
    }
}
