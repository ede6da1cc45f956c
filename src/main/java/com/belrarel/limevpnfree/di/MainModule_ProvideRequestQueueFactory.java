/*
 * Supplies Volley's RequestQueue to Dagger by calling provideRequestQueue on the held module each
 * time get runs. The static helper turns a null from the module into a NullPointerException;
 * because nothing is cached here, one shared queue exists only through DaggerAppComponent's
 * DoubleCheck wrapper.
 */
package com.belrarel.limevpnfree.di;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainModule_ProvideRequestQueueFactory implements Factory<RequestQueue> {
  private final MainModule module;

  public MainModule_ProvideRequestQueueFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public RequestQueue get() {
    return provideRequestQueue(module);
  }

  public static MainModule_ProvideRequestQueueFactory create(MainModule module) {
    return new MainModule_ProvideRequestQueueFactory(module);
  }

  public static RequestQueue provideRequestQueue(MainModule instance) {
    return Preconditions.checkNotNull(instance.provideRequestQueue(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
