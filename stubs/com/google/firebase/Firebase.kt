// Stand-in for Firebase (firebase-common's Kotlin entry point com.google.firebase.Firebase), the
// receiver of the Firebase.remoteConfig extension.
package com.google.firebase

object Firebase
