// Stand-in for firebase-iid's InstanceIdResult (see FirebaseInstanceId): the device token.
package com.google.firebase.iid

/**
 * Holds only a token, while the real interface also has getId.
 */
class InstanceIdResult(val token: String)
