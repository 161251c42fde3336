/*
 * Turns a Retrofit instance into the MobileApi service through NetworkModule's provideMobileApi.
 * get resolves Retrofit on each call and delegates, so every get asks the module again.
 */
package ru.torreza.blackgroup.greeenway.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import ru.torreza.blackgroup.greeenway.data.remote.MobileApi;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideMobileApiFactory implements Factory<MobileApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideMobileApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MobileApi get() {
    return provideMobileApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMobileApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMobileApiFactory(retrofitProvider);
  }

  public static MobileApi provideMobileApi(Retrofit retrofit) {
    // A null MobileApi from the module fails here with NullPointerException, instead of showing up
    // later at a call site.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMobileApi(retrofit));
  }
}
