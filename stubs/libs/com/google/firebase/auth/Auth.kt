// Stand-in for Firebase Authentication's Kotlin entry (com.google.firebase:firebase-auth, not
// served here): Firebase.auth, the one session (FirebaseAuth.getInstance()).
package com.google.firebase.auth

import com.google.firebase.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
