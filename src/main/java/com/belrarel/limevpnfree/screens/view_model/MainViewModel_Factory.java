/*
 * Builds MainViewModel instances for injection from a DataRepository provider and a KeyStorage
 * provider. create() or the constructor stores the two providers. get() pulls one value from each
 * and passes them to newInstance(). newInstance() calls MainViewModel's constructor and can also
 * be used on its own with ready values.
 */
package com.belrarel.limevpnfree.screens.view_model;

import com.belrarel.limevpnfree.data.DataRepository;
import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<DataRepository> repositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainViewModel_Factory(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  @Override
  public MainViewModel get() {
    // A new MainViewModel at every call, built from whatever the providers return.
    return newInstance(repositoryProvider.get(), keyStorageProvider.get());
  }

  public static MainViewModel_Factory create(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new MainViewModel_Factory(repositoryProvider, keyStorageProvider);
  }

  // The argument order follows MainViewModel's constructor: repository first, then key storage.
  public static MainViewModel newInstance(DataRepository repository, KeyStorage keyStorage) {
    return new MainViewModel(repository, keyStorage);
  }
}
