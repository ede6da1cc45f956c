package com.belrarel.limevpnfree.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object AndroidUtils {

    /**
     * Opens the app's store page: the store app's market scheme first, the web store page when no
     * app handles it.
     */
    fun estimate(context: Context) {
        try {
            context.startActivity(storeIntent(context, "market://details?id="))
        } catch (anfe: ActivityNotFoundException) {
            // This start is outside the try, so an ActivityNotFoundException here reaches the
            // caller.
            context.startActivity(storeIntent(context, "https://play.google.com/store/apps/details?id="))
        }
    }

    private fun storeIntent(context: Context, prefix: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(prefix + context.packageName))
        // Only an activity can start another activity in its own task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }
}
