/*
 * Fills a ProxiesFragment's dataRepository and keyStorage fields from two providers kept since
 * construction. injectMembers() asks each provider once per call, the repository first and then
 * the key storage. It passes each value to the matching static setter. Those setters only assign
 * the field, so they can also be used alone with ready values.
 */
package com.belrarel.limevpnfree.screens.fragments;

import com.belrarel.limevpnfree.data.DataRepository;
import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProxiesFragment_MembersInjector implements MembersInjector<ProxiesFragment> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<KeyStorage> keyStorageProvider;

  public ProxiesFragment_MembersInjector(Provider<DataRepository> dataRepositoryProvider,
      Provider<KeyStorage> keyStorageProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<ProxiesFragment> create(
      Provider<DataRepository> dataRepositoryProvider, Provider<KeyStorage> keyStorageProvider) {
    return new ProxiesFragment_MembersInjector(dataRepositoryProvider, keyStorageProvider);
  }

  @Override
  public void injectMembers(ProxiesFragment instance) {
    // The steps run in order, so if the repository provider throws, keyStorage is left unset as
    // well.
    injectDataRepository(instance, dataRepositoryProvider.get());
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectDataRepository(ProxiesFragment instance, DataRepository dataRepository) {
    instance.dataRepository = dataRepository;
  }

  public static void injectKeyStorage(ProxiesFragment instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
