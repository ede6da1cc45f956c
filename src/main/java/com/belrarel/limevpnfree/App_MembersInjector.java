/*
 * Sets an App's keyStorage field for Dagger. injectMembers takes one KeyStorage from the provider
 * given at construction and passes it to the static injectKeyStorage, which writes the field
 * directly so the component can call it without an injector instance.
 */
package com.belrarel.limevpnfree;

import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<KeyStorage> keyStorageProvider;

  public App_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<App> create(Provider<KeyStorage> keyStorageProvider) {
    return new App_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(App instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(App instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }
}
