/*
 * An empty Capacitor plugin, registered as FendatorTabs, with no methods.
 */
package com.fendator.capacitor.plugin.Tabs

import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "FendatorTabs")
class FendatorTabs : Plugin()
