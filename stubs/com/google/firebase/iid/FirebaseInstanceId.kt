// Stand-in for firebase-iid's FirebaseInstanceId: the real one asks Google's token server for the
// device token, which no machine here reaches. This one hands out a new random token.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor(val app: FirebaseApp) {

    /**
     * Each read gives a new token, while the real one keeps its token.
     */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(UUID.randomUUID().toString()))

    companion object {
        // Needs the default FirebaseApp, as the real one does: throws until it is initialized.
        @JvmStatic
        fun getInstance() = FirebaseInstanceId(FirebaseApp.getInstance())
    }
}
