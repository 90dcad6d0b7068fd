package com.fendator.capacitor.app

import com.getcapacitor.Bridge
import com.getcapacitor.BridgeWebChromeClient

// The app's chrome client for the bridge's WebView.
class AppWebChromeClient(bridge: Bridge) : BridgeWebChromeClient(bridge)
