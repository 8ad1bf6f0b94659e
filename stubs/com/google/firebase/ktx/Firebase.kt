// Stand-in for Firebase (firebase-common-ktx's com.google.firebase.ktx.Firebase), the receiver of
// the ktx Firebase.remoteConfig extension.
package com.google.firebase.ktx

object Firebase
