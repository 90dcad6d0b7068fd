/*
 * Starts the app against the Parse Server and waits until the installation is saved. It then
 * checks that getInstallation returns the same ID and token.
 */
package com.fendator.capacitor

import com.parse.ParseInstallation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

// Needs the Parse Server of parse-server.sh.
class PushRegistrationTest : AppTest() {

    @Test
    fun savesTheInstallationWithTheDeviceTokenAndHandsItToTheWebApp() {
        val activity = startMain()
        val installation = ParseInstallation.getCurrentInstallation()
        // Saved means the server has given an objectId, the channels are set and no changes are
        // left unsaved.
        idleUntil { installation.objectId != null && installation.getList<String>("channels") == listOf("") && !installation.isDirty }
        assertNotNull(installation.objectId)
        assertEquals(listOf(""), installation.getList<String>("channels"))
        // The token is a UUID string: 36 characters of hex digits and dashes.
        assertTrue(installation.deviceToken.matches(Regex("[0-9a-f-]{36}")))

        val resolved = callPlugin(activity, "FendatorParse", "getInstallation").single()
        assertEquals(installation.installationId, resolved.getString("installationId"))
        assertEquals(installation.deviceToken, resolved.getString("deviceToken"))
    }
}
