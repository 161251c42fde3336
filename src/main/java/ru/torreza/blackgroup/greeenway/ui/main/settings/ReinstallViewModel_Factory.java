/*
 * Builds ReinstallViewModel instances for the dependency graph from three providers, for a
 * Context, an AuthRepository and an ApkDownloader. Each get() call asks every provider for a value
 * and passes the values to the constructor through newInstance.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.update.ApkDownloader;
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

public final class ReinstallViewModel_Factory implements Factory<ReinstallViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthRepository> repositoryProvider;

  private final Provider<ApkDownloader> downloaderProvider;

  private ReinstallViewModel_Factory(Provider<Context> contextProvider,
      Provider<AuthRepository> repositoryProvider, Provider<ApkDownloader> downloaderProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public ReinstallViewModel get() {
    // Resolves the three providers in constructor order on every call and builds a new view model
    // from them, since nothing is cached in this factory.
    return newInstance(contextProvider.get(), repositoryProvider.get(), downloaderProvider.get());
  }

  /**
   * Only stores the providers, and none of them is resolved until get() runs.
   */
  public static ReinstallViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AuthRepository> repositoryProvider, Provider<ApkDownloader> downloaderProvider) {
    return new ReinstallViewModel_Factory(contextProvider, repositoryProvider, downloaderProvider);
  }

  /**
   * Builds the view model straight from dependencies the caller already holds, without going
   * through the providers.
   */
  public static ReinstallViewModel newInstance(Context context, AuthRepository repository,
      ApkDownloader downloader) {
    return new ReinstallViewModel(context, repository, downloader);
  }
}
