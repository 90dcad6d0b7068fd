/*
 * An empty Capacitor plugin, registered as FendatorDeepLink, with no methods.
 */
package com.fendator.capacitor.plugin.DeepLink

import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "FendatorDeepLink")
class FendatorDeepLink : Plugin()
