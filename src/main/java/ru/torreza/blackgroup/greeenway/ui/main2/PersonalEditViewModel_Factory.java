/*
 * Creates PersonalEditViewModel for Dagger from a single AuthRepository provider. create only
 * wraps the provider. Each get() asks the provider for a repository and hands it to the static
 * newInstance, which calls the constructor, so every call yields a new view model.
 */
package ru.torreza.blackgroup.greeenway.ui.main2;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

public final class PersonalEditViewModel_Factory implements Factory<PersonalEditViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  private PersonalEditViewModel_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PersonalEditViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static PersonalEditViewModel_Factory create(Provider<AuthRepository> repositoryProvider) {
    return new PersonalEditViewModel_Factory(repositoryProvider);
  }

  public static PersonalEditViewModel newInstance(AuthRepository repository) {
    return new PersonalEditViewModel(repository);
  }
}
