/*
 * Builds SupportViewModel objects for Dagger from two providers: a SupportRepository and a
 * SupportReadStore. create wraps the providers, and get resolves both and passes them to
 * newInstance, which calls the constructor. newInstance can also be called directly with
 * ready-made values.
 */
package ru.torreza.blackgroup.greeenway.ui.support;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.support.SupportReadStore;
import ru.torreza.blackgroup.greeenway.data.repository.SupportRepository;

public final class SupportViewModel_Factory implements Factory<SupportViewModel> {
  /**
   * Both providers are kept unresolved until get, so nothing is fetched when the factory is built.
   */
  private final Provider<SupportRepository> repositoryProvider;

  private final Provider<SupportReadStore> readStoreProvider;

  private SupportViewModel_Factory(Provider<SupportRepository> repositoryProvider,
      Provider<SupportReadStore> readStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.readStoreProvider = readStoreProvider;
  }

  @Override
  public SupportViewModel get() {
    // The repository is resolved before the read store, matching the constructor order. Each call
    // builds a new view model.
    return newInstance(repositoryProvider.get(), readStoreProvider.get());
  }

  public static SupportViewModel_Factory create(Provider<SupportRepository> repositoryProvider,
      Provider<SupportReadStore> readStoreProvider) {
    // Callers obtain factories only here, since the constructor is private.
    return new SupportViewModel_Factory(repositoryProvider, readStoreProvider);
  }

  public static SupportViewModel newInstance(SupportRepository repository,
      SupportReadStore readStore) {
    return new SupportViewModel(repository, readStore);
  }
}
