package com.belrarel.limevpnfree.model

/**
 * One server of a country. The id is also the id of the proxy that the API returns for it; the
 * locale is its country's, filled in by DataRepository.
 */
class ServerItem(
    var id: Int = 0,
    var city: String = "",
    var locale: String = "",
    var latency: Int = 0,
    var isSelected: Boolean = false
)
