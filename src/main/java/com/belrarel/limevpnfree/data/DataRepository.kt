package com.belrarel.limevpnfree.data

import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.belrarel.limevpnfree.model.CountryServer
import com.belrarel.limevpnfree.model.Proxy
import com.google.gson.Gson
import io.reactivex.Single
import java.net.URLEncoder

/**
 * Talks to the proxy API at keyStorage.apiBaseUrl. Volley delivers its answers on the main
 * looper, so every Single here emits on the main thread.
 */
class DataRepository(private val requestQueue: RequestQueue, private val keyStorage: KeyStorage) {

    private val gson = Gson()

    /**
     * GET countries: the countries and their servers, with the stored choice marked (the stored
     * server if there is one, else the stored country) and, while nativeStatus != 0, an
     * empty-named CountryServer at positions 2 and 5 as native-ad slots.
     */
    val countries: Single<List<CountryServer>> = get("countries") { response ->
        val list = gson.fromJson(response, Array<CountryServer>::class.java).toMutableList()
        // Read on each response, not once, so every subscription marks the choice stored at that
        // time.
        val storedServer = keyStorage.serverItem
        val storedCountry = keyStorage.countryServer
        for (countryServer in list) {
            for (serverItem in countryServer.serverItems) {
                // The API sends servers without a locale; ids are matched together with the
                // locale, not alone.
                serverItem.locale = countryServer.locale
                serverItem.isSelected = storedServer != null &&
                        storedServer.id == serverItem.id && storedServer.locale == serverItem.locale
            }
            // A stored server takes precedence: while one is stored, no country is marked.
            countryServer.isSelected = storedServer == null &&
                    storedCountry != null && storedCountry.locale == countryServer.locale
        }
        if (keyStorage.nativeStatus != 0) {
            if (list.size >= 2) {
                // Six countries give C0 C1 slot C2 C3 slot C4 C5; the second check counts the
                // first slot, so four countries give a slot at the end.
                list.add(2, CountryServer())
            }
            if (list.size >= 5) {
                list.add(5, CountryServer())
            }
        }
        list
    }

    /**
     * GET proxy for the stored choice: locale of keyStorage.countryServer, id of
     * keyStorage.serverItem (each left out when nothing is stored) and last = keyStorage.proxyId.
     * Fails with Volley's NoConnectionError when the API can't be reached.
     */
    fun loadProxy(): Single<Proxy> {
        // proxyId is -1 until one is stored, so the first request sends last=-1.
        var path = "proxy?last=" + keyStorage.proxyId
        val countryServer = keyStorage.countryServer
        if (countryServer != null) {
            // The locale is URL-encoded; the server id is an int and needs no encoding.
            path += "&locale=" + URLEncoder.encode(countryServer.locale, "UTF-8")
        }
        val serverItem = keyStorage.serverItem
        if (serverItem != null) {
            path += "&server=" + serverItem.id
        }
        return get(path) { gson.fromJson(it, Proxy::class.java) }
    }

    // A GET on the API; a response that can't be parsed is an error too.
    private fun <T : Any> get(path: String, parse: (String) -> T): Single<T> = Single.create { emitter ->
        val request = StringRequest(keyStorage.apiBaseUrl + path, { response ->
            try {
                // A parse exception becomes the error; tryOnError does not throw if the subscriber
                // is already gone.
                emitter.onSuccess(parse(response))
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }, { error ->
            emitter.tryOnError(error)
        })
        // Disposing the subscription cancels the Volley request, so its listeners are not called
        // afterwards.
        emitter.setCancellable { request.cancel() }
        requestQueue.add(request)
    }
}
