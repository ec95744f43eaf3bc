// Stand-in for Firebase Installations: an installation whose auth token is refreshed.
package com.google.firebase.installations

import java.util.UUID

class FirebaseInstallations {
    var token: String? = null

    companion object {
        /** Refreshes the installation with a fresh token. */
        @JvmStatic
        fun refreshToken(installations: FirebaseInstallations) {
            installations.token = UUID.randomUUID().toString()
        }
    }
}
