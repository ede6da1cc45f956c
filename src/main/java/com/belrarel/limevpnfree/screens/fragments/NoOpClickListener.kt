/*
 * Shared click listener that takes taps on a view and does nothing with them.
 */
package com.belrarel.limevpnfree.screens.fragments

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
