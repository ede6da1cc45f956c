// Stand-in for Firebase Remote Config (not served here): only what the app calls. The config service
// is not rebuilt: fetchAndActivate succeeds and getLong gives the value a test set with
// setDefaultsAsync, else 0 as the service default.
package com.google.firebase.ktx

object Firebase
