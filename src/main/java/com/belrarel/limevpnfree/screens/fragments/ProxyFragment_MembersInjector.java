/*
 * Fills a ProxyFragment's keyStorage and viewModelFactory fields from two providers given to
 * create() or the constructor. injectMembers() pulls one value from each, the key storage first.
 * It then assigns them through the static setters, which also work alone with values already in
 * hand.
 */
package com.belrarel.limevpnfree.screens.fragments;

import androidx.lifecycle.ViewModelProvider;

import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProxyFragment_MembersInjector implements MembersInjector<ProxyFragment> {
  private final Provider<KeyStorage> keyStorageProvider;

  // Held as a provider, so a factory is only fetched when injectMembers() runs, once per call.
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ProxyFragment_MembersInjector(Provider<KeyStorage> keyStorageProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.keyStorageProvider = keyStorageProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ProxyFragment> create(Provider<KeyStorage> keyStorageProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ProxyFragment_MembersInjector(keyStorageProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ProxyFragment instance) {
    injectKeyStorage(instance, keyStorageProvider.get());
    // Runs after the key storage is set, so a throwing factory provider still leaves keyStorage
    // filled.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectKeyStorage(ProxyFragment instance, KeyStorage keyStorage) {
    instance.keyStorage = keyStorage;
  }

  public static void injectViewModelFactory(ProxyFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
