// Stand-in for Firebase Remote Config (not served here): only what the app calls. The config service
// is not rebuilt: fetchAndActivate succeeds and getLong gives the value a test set with
// setDefaultsAsync, else 0 as the service default.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task

class FirebaseRemoteConfig private constructor() {

    private var defaults: Map<String, Any> = emptyMap()

    /**
     * No network fetch happens here, while the real fetch can fail or be throttled.
     */
    fun fetchAndActivate(): Task<Boolean> = Task(true)

    /** Replaces all defaults, as the service does; a test sets its remote values here. */
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        this.defaults = HashMap(defaults)
        return Task(true)
    }

    fun getLong(key: String): Long {
        val value = defaults[key]
        return when (value) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull() ?: 0L
            else -> 0L
        }
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
