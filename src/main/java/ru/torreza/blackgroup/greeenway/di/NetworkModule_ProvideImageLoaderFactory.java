/*
 * Supplies a Coil ImageLoader by delegating to NetworkModule's provideImageLoader with a Context
 * and an OkHttpClient. get resolves both providers on each call. The static provideImageLoader
 * wraps the module's result in a null check.
 */
package ru.torreza.blackgroup.greeenway.di;

import android.content.Context;

import coil.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> clientProvider;

  private NetworkModule_ProvideImageLoaderFactory(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public ImageLoader get() {
    return provideImageLoader(contextProvider.get(), clientProvider.get());
  }

  public static NetworkModule_ProvideImageLoaderFactory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideImageLoaderFactory(contextProvider, clientProvider);
  }

  public static ImageLoader provideImageLoader(Context context, OkHttpClient client) {
    // NetworkModule.INSTANCE is the module's single object. checkNotNullFromProvides throws
    // NullPointerException if the module method returns null, so callers never receive a null
    // loader.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideImageLoader(context, client));
  }
}
