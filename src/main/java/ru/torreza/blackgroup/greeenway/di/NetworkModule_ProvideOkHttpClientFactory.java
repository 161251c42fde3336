package ru.torreza.blackgroup.greeenway.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import okhttp3.OkHttpClient;
import ru.torreza.blackgroup.greeenway.data.remote.AuthInterceptor;
import ru.torreza.blackgroup.greeenway.data.remote.TokenAuthenticator;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authProvider;

  private final Provider<TokenAuthenticator> authenticatorProvider;

  private NetworkModule_ProvideOkHttpClientFactory(Provider<AuthInterceptor> authProvider, Provider<TokenAuthenticator> authenticatorProvider) {
    this.authProvider = authProvider;
    this.authenticatorProvider = authenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(authProvider.get(), authenticatorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(Provider<AuthInterceptor> authProvider, Provider<TokenAuthenticator> authenticatorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(authProvider, authenticatorProvider);
  }

  public static OkHttpClient provideOkHttpClient(AuthInterceptor auth, TokenAuthenticator authenticator) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(auth, authenticator));
  }
}
