/*
 * Looks up R.id.elv under this view at each access; nothing is cached.
 */
package kotlinx.android.synthetic.main.fragment_proxies.view

import android.view.View
import android.widget.ExpandableListView
import com.belrarel.limevpnfree.R

val View.elv: ExpandableListView get() = findViewById<ExpandableListView>(R.id.elv)
