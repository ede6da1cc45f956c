/*
 * Sets an EstimateDialog's keyStorage field. The provider is stored at construction. Every
 * injectMembers() call takes a value from it and hands it to injectKeyStorage().
 * injectKeyStorage() only assigns the field, so it can also be called on its own with a KeyStorage
 * at hand.
 */
package com.belrarel.limevpnfree.screens.dialogs;

import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EstimateDialog_MembersInjector implements MembersInjector<EstimateDialog> {
  private final Provider<KeyStorage> keyStorageProvider;

  public EstimateDialog_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<EstimateDialog> create(Provider<KeyStorage> keyStorageProvider) {
    return new EstimateDialog_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(EstimateDialog instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(EstimateDialog instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
