/*
 * Supplies ApkDownloader objects. create stores a Context provider, and each get call reads a
 * Context from it and builds a new downloader through newInstance.
 */
package ru.torreza.blackgroup.greeenway.core.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ApkDownloader_Factory implements Factory<ApkDownloader> {
  private final Provider<Context> contextProvider;

  private ApkDownloader_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApkDownloader get() {
    // No instance is kept between calls; scoping, if any, is applied by whoever calls get.
    return newInstance(contextProvider.get());
  }

  public static ApkDownloader_Factory create(Provider<Context> contextProvider) {
    return new ApkDownloader_Factory(contextProvider);
  }

  public static ApkDownloader newInstance(Context context) {
    return new ApkDownloader(context);
  }
}
