/*
 * An empty Capacitor plugin, registered as FendatorImageGallery, with no methods.
 */
package com.fendator.capacitor.plugin.ImageGallery

import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "FendatorImageGallery")
class FendatorImageGallery : Plugin()
