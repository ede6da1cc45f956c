// Stand-in for the Google Play services Task that Firebase Remote Config returns (not served here):
// only what the app calls. The config service is not rebuilt: its tasks succeed.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<TResult>(val isSuccessful: Boolean) {

    /** The listener is called on the main looper. */
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TResult>): Task<TResult> {
        // The activity is ignored, while the SDK removes this listener when that activity stops.
        Handler(Looper.getMainLooper()).post {
            listener.onComplete(this)
        }
        return this
    }
}
