package com.belrarel.limevpnfree.model

import com.google.gson.annotations.SerializedName

/**
 * A country of the proxy API's list with its servers. A CountryServer with an empty name is a
 * native-ad slot in the list, not a country.
 */
class CountryServer(
    var name: String = "",
    var locale: String = "",
    var isSelected: Boolean = false,
    @field:SerializedName("servers")
    var serverItems: MutableList<ServerItem> = ArrayList()
)
