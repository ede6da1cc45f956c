/*
 * Converts dp to pixels by the system density and truncates, so 10 at density 2.75 gives 27.
 */
package com.belrarel.limevpnfree

import android.content.res.Resources

fun Int.getPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
