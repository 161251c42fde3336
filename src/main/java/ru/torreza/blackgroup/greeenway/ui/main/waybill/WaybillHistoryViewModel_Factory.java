/*
 * Builds WaybillHistoryViewModel instances for Dagger: create wraps a provider of AuthRepository,
 * and each get asks that provider for a repository and hands it to newInstance.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

public final class WaybillHistoryViewModel_Factory implements Factory<WaybillHistoryViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  private WaybillHistoryViewModel_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Each call builds a new view model; whether the same repository is reused across calls depends
   * only on its provider's binding.
   */
  @Override
  public WaybillHistoryViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static WaybillHistoryViewModel_Factory create(Provider<AuthRepository> repositoryProvider) {
    return new WaybillHistoryViewModel_Factory(repositoryProvider);
  }

  public static WaybillHistoryViewModel newInstance(AuthRepository repository) {
    return new WaybillHistoryViewModel(repository);
  }
}
