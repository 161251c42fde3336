/*
 * Assembles RealtimeClient objects from an AuthRepository, an OkHttpClient and a Json instance.
 * create captures the three providers once. Every get call resolves all three and passes them in
 * constructor order to newInstance, so each call yields a separate client.
 */
package ru.torreza.blackgroup.greeenway.core.realtime;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

public final class RealtimeClient_Factory implements Factory<RealtimeClient> {
  private final Provider<AuthRepository> repositoryProvider;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  /**
   * Private, so the only way to get a factory is through create, which passes the providers
   * unchanged.
   */
  private RealtimeClient_Factory(Provider<AuthRepository> repositoryProvider,
      Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    this.repositoryProvider = repositoryProvider;
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public RealtimeClient get() {
    // The arguments are evaluated left to right: repository first, then the HTTP client, then
    // Json. The order matches the RealtimeClient constructor parameters.
    return newInstance(repositoryProvider.get(), clientProvider.get(), jsonProvider.get());
  }

  public static RealtimeClient_Factory create(Provider<AuthRepository> repositoryProvider,
      Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new RealtimeClient_Factory(repositoryProvider, clientProvider, jsonProvider);
  }

  /**
   * Skips the providers entirely; useful when the three dependencies are already at hand.
   */
  public static RealtimeClient newInstance(AuthRepository repository, OkHttpClient client,
      Json json) {
    return new RealtimeClient(repository, client, json);
  }
}
