/*
 * Sets a WatchAdDialog's keyStorage field from the KeyStorage provider given to create() or the
 * constructor. injectMembers() takes one value from that provider per call and assigns it through
 * the static injectKeyStorage(). injectKeyStorage() can also set the field directly, without any
 * provider.
 */
package com.belrarel.limevpnfree.screens.dialogs;

import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WatchAdDialog_MembersInjector implements MembersInjector<WatchAdDialog> {
  private final Provider<KeyStorage> keyStorageProvider;

  public WatchAdDialog_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<WatchAdDialog> create(Provider<KeyStorage> keyStorageProvider) {
    return new WatchAdDialog_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(WatchAdDialog instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(WatchAdDialog instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
