/*
 * Fills SocksVpnService's lateinit keyStorage and repository fields. injectMembers() takes one
 * value from each stored provider, the key storage first, and assigns them through the static
 * setters. The service's countdown reads keyStorage, so these fields have to be set before any
 * start command runs.
 */
package com.belrarel.limevpnfree.service;

import com.belrarel.limevpnfree.data.DataRepository;
import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SocksVpnService_MembersInjector implements MembersInjector<SocksVpnService> {
  private final Provider<KeyStorage> keyStorageProvider;

  private final Provider<DataRepository> repositoryProvider;

  public SocksVpnService_MembersInjector(Provider<KeyStorage> keyStorageProvider,
      Provider<DataRepository> repositoryProvider) {
    this.keyStorageProvider = keyStorageProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SocksVpnService> create(Provider<KeyStorage> keyStorageProvider,
      Provider<DataRepository> repositoryProvider) {
    return new SocksVpnService_MembersInjector(keyStorageProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(SocksVpnService instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
    // If the key storage provider throws, repository is never reached and stays uninitialized, and
    // reading a lateinit field then throws.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectKeyStorage(SocksVpnService instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }

  public static void injectRepository(SocksVpnService instance, DataRepository repository) {
    instance.repository = repository;
  }
}
