package com.belrarel.limevpnfree.screens.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.NoConnectionError
import com.belrarel.limevpnfree.data.DataRepository
import com.belrarel.limevpnfree.data.KeyStorage
import com.belrarel.limevpnfree.model.Proxy
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class MainViewModel @Inject constructor(
    private val repository: DataRepository,
    private val keyStorage: KeyStorage
) : ViewModel() {

    /**
     * The status strings are "time_over", "loading", "error_no_internet" and "error_other".
     */
    val statusLiveData = MutableLiveData<String>()
    val proxyConfigLiveData = MutableLiveData<Proxy?>()

    private var disposable: Disposable? = null

    /**
     * With no time left only "time_over" is posted. Otherwise "loading", then the proxy for the
     * stored choice into proxyConfigLiveData (ProxyFragment moves on to "loaded" itself), or
     * "error_no_internet" when the API can't be reached and "error_other" for any other failure.
     */
    fun load() {
        // Only a stored value of exactly 0 counts as no time left.
        if (keyStorage.countSeconds == 0) {
            statusLiveData.value = "time_over"
            return
        }
        statusLiveData.value = "loading"
        // A newer load replaces one still under way, so only the latest choice is delivered.
        disposable?.dispose()
        // The subscription is kept so that a newer load and onCleared can both cancel it.
        disposable = repository.loadProxy()
            .subscribe({ proxy ->
                proxyConfigLiveData.value = proxy
            }, { error ->
                if (error is NoConnectionError) {
                    statusLiveData.value = "error_no_internet"
                } else {
                    statusLiveData.value = "error_other"
                }
            })
    }

    override fun onCleared() {
        super.onCleared()
        // Without this, a result arriving later would still post to a ViewModel that is gone.
        disposable?.dispose()
    }
}
