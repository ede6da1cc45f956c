/*
 * Provides the app-wide objects from the Application given to the constructor: a Volley queue, the
 * preferences wrapper, and the repository built from both.
 */
package com.belrarel.limevpnfree.di

import android.app.Application
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.belrarel.limevpnfree.data.DataRepository
import com.belrarel.limevpnfree.data.KeyStorage
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class MainModule(private val application: Application) {

    @Provides
    @Singleton
    fun provideRequestQueue(): RequestQueue = Volley.newRequestQueue(application)

    @Provides
    @Singleton
    fun provideKeyStorage(): KeyStorage = KeyStorage(application)

    @Provides
    @Singleton
    internal fun provideRepository(requestQueue: RequestQueue, keyStorage: KeyStorage): DataRepository =
        DataRepository(requestQueue, keyStorage)
}
