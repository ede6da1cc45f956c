/*
 * Fills MainActivity's two @Inject fields from providers. injectMembers takes one value from each
 * provider and hands it to the static helpers, which assign the fields directly, so those fields
 * cannot be private. The repository is set before the storage. In this graph both providers are
 * singletons, so repeated calls set the same objects.
 */
package com.belrarel.limevpnfree.screens.activities;

import com.belrarel.limevpnfree.data.DataRepository;
import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DataRepository> repositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public MainActivity_MembersInjector(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.repositoryProvider = repositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<DataRepository> repositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    return new MainActivity_MembersInjector(repositoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectRepository(instance, repositoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectRepository(MainActivity instance, DataRepository repository) {
    instance.repository = repository;
  }

  public static void injectKeyStorage(MainActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
