/*
 * An empty Capacitor plugin, registered as FendatorTracking, with no methods.
 */
package com.fendator.capacitor.plugin.Tracking

import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "FendatorTracking")
class FendatorTracking : Plugin()
