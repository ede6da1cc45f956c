/*
 * Sets the keyStorage field of a StartActivity from a KeyStorage provider. The constructor or
 * create() keeps the provider. Each injectMembers() call asks it for one value and passes it to
 * the static injectKeyStorage(), which a caller that already holds a KeyStorage can also use
 * directly.
 */
package com.belrarel.limevpnfree.screens.activities;

import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class StartActivity_MembersInjector implements MembersInjector<StartActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  public StartActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<StartActivity> create(Provider<KeyStorage> keyStorageProvider) {
    return new StartActivity_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(StartActivity instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(StartActivity instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
