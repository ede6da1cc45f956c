/*
 * Fills ReopenActivity's only @Inject field, its KeyStorage, from one provider. ReopenActivity
 * reads interStatus right after injecting, so the field must be set before its onCreate goes on.
 */
package com.belrarel.limevpnfree.screens.activities;

import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReopenActivity_MembersInjector implements MembersInjector<ReopenActivity> {
  private final Provider<KeyStorage> keyStorageProvider;

  public ReopenActivity_MembersInjector(Provider<KeyStorage> keyStorageProvider) {
    this.keyStorageProvider = keyStorageProvider;
  }

  public static MembersInjector<ReopenActivity> create(Provider<KeyStorage> keyStorageProvider) {
    return new ReopenActivity_MembersInjector(keyStorageProvider);
  }

  @Override
  public void injectMembers(ReopenActivity instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
  }

  public static void injectKeyStorage(ReopenActivity instance, KeyStorage keyStorage) {
    // Assigns the lateinit property's field directly, which works because that field is public.
    instance.keyStorage = keyStorage;
  }
}
