/*
 * Each property runs findViewById on its receiver at every access, so repeated use repeats the
 * lookup. The receiver has to be a view whose hierarchy contains these ids.
 */
package kotlinx.android.synthetic.main.fragment_settings.view

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.belrarel.limevpnfree.R

val View.clInvite: LinearLayout get() = findViewById<LinearLayout>(R.id.clInvite)
val View.clRate: LinearLayout get() = findViewById<LinearLayout>(R.id.clRate)
val View.clSupport: LinearLayout get() = findViewById<LinearLayout>(R.id.clSupport)
val View.clPrivacy: LinearLayout get() = findViewById<LinearLayout>(R.id.clPrivacy)
val View.rlAd: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rlAd)
