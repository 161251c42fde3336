/*
 * Builds SubscriptionViewModel instances from an AuthRepository provider. get() resolves the
 * provider on every call and passes the repository to the constructor, so each call yields a new
 * view model.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

public final class SubscriptionViewModel_Factory implements Factory<SubscriptionViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  private SubscriptionViewModel_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SubscriptionViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  /**
   * Keeps the provider unresolved, so the repository is requested only inside get().
   */
  public static SubscriptionViewModel_Factory create(Provider<AuthRepository> repositoryProvider) {
    return new SubscriptionViewModel_Factory(repositoryProvider);
  }

  /**
   * Constructs the view model directly from a repository already in hand, without the provider.
   */
  public static SubscriptionViewModel newInstance(AuthRepository repository) {
    return new SubscriptionViewModel(repository);
  }
}
