// Stand-in for the Google Play services Task that Firebase Remote Config returns (not served here):
// only what the app calls. The config service is not rebuilt: its tasks succeed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
