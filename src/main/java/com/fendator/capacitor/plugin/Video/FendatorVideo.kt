/*
 * An empty Capacitor plugin, registered as FendatorVideo, with no methods.
 */
package com.fendator.capacitor.plugin.Video

import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "FendatorVideo")
class FendatorVideo : Plugin()
