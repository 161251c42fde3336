/*
 * Builds BalanceViewModel instances for Dagger: create wraps a provider of AuthRepository, and
 * each get asks that provider for a repository and hands it to newInstance.
 */
package ru.torreza.blackgroup.greeenway.ui.main.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

public final class BalanceViewModel_Factory implements Factory<BalanceViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  private BalanceViewModel_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Nothing is cached here, so each call returns a new view model; whether the repository is
   * shared depends on its provider.
   */
  @Override
  public BalanceViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static BalanceViewModel_Factory create(Provider<AuthRepository> repositoryProvider) {
    return new BalanceViewModel_Factory(repositoryProvider);
  }

  public static BalanceViewModel newInstance(AuthRepository repository) {
    return new BalanceViewModel(repository);
  }
}
