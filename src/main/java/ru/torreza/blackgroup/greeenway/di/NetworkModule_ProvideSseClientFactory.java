package ru.torreza.blackgroup.greeenway.di;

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
public final class NetworkModule_ProvideSseClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> clientProvider;

  private NetworkModule_ProvideSseClientFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideSseClient(clientProvider.get());
  }

  public static NetworkModule_ProvideSseClientFactory create(Provider<OkHttpClient> clientProvider) {
    return new NetworkModule_ProvideSseClientFactory(clientProvider);
  }

  public static OkHttpClient provideSseClient(OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSseClient(client));
  }
}
