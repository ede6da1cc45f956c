/*
 * Callbacks for a two-level list: child item clicks, and group expand or collapse.
 */
package com.belrarel.limevpnfree.screens.interfaces

interface CountryServerListener {
    fun onClickItem(groupPosition: Int, childPosition: Int, isSelected: Boolean)
    fun onExpandGroup(groupPosition: Int, isExpanded: Boolean)
}
