/*
 * Builds RealtimeViewModel objects for Dagger from a RealtimeClient provider. create wraps the
 * provider, and get resolves it and passes the client to newInstance.
 */
package ru.torreza.blackgroup.greeenway.ui.realtime;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.realtime.RealtimeClient;

public final class RealtimeViewModel_Factory implements Factory<RealtimeViewModel> {
  private final Provider<RealtimeClient> clientProvider;

  private RealtimeViewModel_Factory(Provider<RealtimeClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public RealtimeViewModel get() {
    // The client is fetched on every call, and a new view model is built each time.
    return newInstance(clientProvider.get());
  }

  public static RealtimeViewModel_Factory create(Provider<RealtimeClient> clientProvider) {
    return new RealtimeViewModel_Factory(clientProvider);
  }

  public static RealtimeViewModel newInstance(RealtimeClient client) {
    return new RealtimeViewModel(client);
  }
}
