/*
 * Creates SupportRepository from a Context, the MobileApi and an ApiExecutor. get pulls one value
 * from each of the three providers and hands them to newInstance, so every call produces a new
 * repository. The providers decide whether those values are shared.
 */
package ru.torreza.blackgroup.greeenway.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.data.remote.ApiExecutor;
import ru.torreza.blackgroup.greeenway.data.remote.MobileApi;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SupportRepository_Factory implements Factory<SupportRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<MobileApi> apiProvider;

  // If this is wired to ApiExecutor_Factory, every get here receives a fresh executor, because
  // that factory keeps no instance.
  private final Provider<ApiExecutor> executorProvider;

  private SupportRepository_Factory(Provider<Context> contextProvider,
      Provider<MobileApi> apiProvider, Provider<ApiExecutor> executorProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public SupportRepository get() {
    // All three providers are resolved before construction starts. A failure in any of them means
    // no repository is built.
    return newInstance(contextProvider.get(), apiProvider.get(), executorProvider.get());
  }

  public static SupportRepository_Factory create(Provider<Context> contextProvider,
      Provider<MobileApi> apiProvider, Provider<ApiExecutor> executorProvider) {
    return new SupportRepository_Factory(contextProvider, apiProvider, executorProvider);
  }

  public static SupportRepository newInstance(Context context, MobileApi api,
      ApiExecutor executor) {
    return new SupportRepository(context, api, executor);
  }
}
