/*
 * An empty Capacitor plugin, registered as FendatorPasscode, with no methods.
 */
package com.fendator.capacitor.plugin.Passcode

import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "FendatorPasscode")
class FendatorPasscode : Plugin()
