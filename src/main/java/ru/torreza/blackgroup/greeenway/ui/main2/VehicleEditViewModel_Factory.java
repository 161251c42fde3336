/*
 * Creates VehicleEditViewModel for Dagger from one AuthRepository provider. create only stores
 * that provider. Every get() fetches a repository from it and passes it to the static newInstance,
 * which calls the constructor, so no instance is reused between calls.
 */
package ru.torreza.blackgroup.greeenway.ui.main2;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

public final class VehicleEditViewModel_Factory implements Factory<VehicleEditViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  private VehicleEditViewModel_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public VehicleEditViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static VehicleEditViewModel_Factory create(Provider<AuthRepository> repositoryProvider) {
    return new VehicleEditViewModel_Factory(repositoryProvider);
  }

  public static VehicleEditViewModel newInstance(AuthRepository repository) {
    return new VehicleEditViewModel(repository);
  }
}
