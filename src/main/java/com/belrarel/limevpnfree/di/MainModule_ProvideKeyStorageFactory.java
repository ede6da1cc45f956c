/*
 * Supplies a KeyStorage to Dagger by calling provideKeyStorage on the MainModule given at
 * creation. get delegates to the static helper, which turns a null result into a
 * NullPointerException; this factory caches nothing, so single-instance behaviour comes from the
 * DoubleCheck wrapper in DaggerAppComponent.
 */
package com.belrarel.limevpnfree.di;

import com.belrarel.limevpnfree.data.KeyStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainModule_ProvideKeyStorageFactory implements Factory<KeyStorage> {
  private final MainModule module;

  public MainModule_ProvideKeyStorageFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public KeyStorage get() {
    return provideKeyStorage(module);
  }

  public static MainModule_ProvideKeyStorageFactory create(MainModule module) {
    return new MainModule_ProvideKeyStorageFactory(module);
  }

  public static KeyStorage provideKeyStorage(MainModule instance) {
    return Preconditions.checkNotNull(instance.provideKeyStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
