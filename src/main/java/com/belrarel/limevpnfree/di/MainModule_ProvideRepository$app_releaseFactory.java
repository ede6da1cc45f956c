/*
 * Produces a DataRepository for Dagger from MainModule.provideRepository$app_release, feeding it a
 * RequestQueue and a KeyStorage. It holds the module and both upstream providers. Each get pulls
 * one value from each provider and passes them to the static helper, which rejects a null result
 * with a NullPointerException.
 */
package com.belrarel.limevpnfree.di;

import com.android.volley.RequestQueue;
import com.belrarel.limevpnfree.data.DataRepository;
import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainModule_ProvideRepository$app_releaseFactory implements Factory<DataRepository> {
  private final MainModule module;

  private final Provider<RequestQueue> requestQueueProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainModule_ProvideRepository$app_releaseFactory(MainModule module,
      Provider<RequestQueue> requestQueueProvider, Provider<KeyStorage> keyStorageProvider) {
    this.module = module;
    this.requestQueueProvider = requestQueueProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  @Override
  public DataRepository get() {
    // Both dependencies are fetched on every get, so whether they are shared depends on the
    // providers passed in. In DaggerAppComponent both are DoubleCheck-wrapped, so repeated calls
    // see the same queue and key storage.
    return provideRepository$app_release(module, requestQueueProvider.get(), keyStorageProvider.get());
  }

  public static MainModule_ProvideRepository$app_releaseFactory create(MainModule module,
      Provider<RequestQueue> requestQueueProvider, Provider<KeyStorage> keyStorageProvider) {
    return new MainModule_ProvideRepository$app_releaseFactory(module, requestQueueProvider, keyStorageProvider);
  }

  public static DataRepository provideRepository$app_release(MainModule instance,
      RequestQueue requestQueue, KeyStorage keyStorage) {
    return Preconditions.checkNotNull(instance.provideRepository$app_release(requestQueue, keyStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
