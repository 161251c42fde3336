/*
 * Builds UpdateViewModel objects for Dagger. create stores a Context provider and an ApkDownloader
 * provider, and each get call pulls a value from both and hands them to newInstance, which calls
 * the constructor directly.
 */
package ru.torreza.blackgroup.greeenway.ui.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.update.ApkDownloader;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ApkDownloader> downloaderProvider;

  private UpdateViewModel_Factory(Provider<Context> contextProvider,
      Provider<ApkDownloader> downloaderProvider) {
    this.contextProvider = contextProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public UpdateViewModel get() {
    // Both providers are resolved again on every call, so whether the Context and downloader are
    // shared between view models depends on how those bindings are scoped.
    return newInstance(contextProvider.get(), downloaderProvider.get());
  }

  public static UpdateViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ApkDownloader> downloaderProvider) {
    return new UpdateViewModel_Factory(contextProvider, downloaderProvider);
  }

  public static UpdateViewModel newInstance(Context context, ApkDownloader downloader) {
    return new UpdateViewModel(context, downloader);
  }
}
