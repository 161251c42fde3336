/*
 * Builds ServiceMessagesViewModel objects for Dagger from an AuthRepository provider. create wraps
 * the provider, get resolves it, and newInstance calls the constructor. newInstance can also be
 * used directly with an existing repository.
 */
package ru.torreza.blackgroup.greeenway.ui.service;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

public final class ServiceMessagesViewModel_Factory implements Factory<ServiceMessagesViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  private ServiceMessagesViewModel_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ServiceMessagesViewModel get() {
    // The repository is fetched on each call, and each call builds a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static ServiceMessagesViewModel_Factory create(
      Provider<AuthRepository> repositoryProvider) {
    return new ServiceMessagesViewModel_Factory(repositoryProvider);
  }

  public static ServiceMessagesViewModel newInstance(AuthRepository repository) {
    return new ServiceMessagesViewModel(repository);
  }
}
