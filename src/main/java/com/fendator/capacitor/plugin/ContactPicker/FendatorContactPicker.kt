/*
 * An empty Capacitor plugin, registered as FendatorContactPicker, with no methods.
 */
package com.fendator.capacitor.plugin.ContactPicker

import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "FendatorContactPicker")
class FendatorContactPicker : Plugin()
