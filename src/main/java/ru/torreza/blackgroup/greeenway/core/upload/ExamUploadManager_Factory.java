/*
 * Builds ExamUploadManager objects from an Android Context supplied by a provider. get resolves
 * the Context on every call and passes it to newInstance, so each call yields a new manager.
 */
package ru.torreza.blackgroup.greeenway.core.upload;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ExamUploadManager_Factory implements Factory<ExamUploadManager> {
  private final Provider<Context> contextProvider;

  private ExamUploadManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ExamUploadManager get() {
    // Nothing here caches the result; any single shared manager has to come from whatever wraps
    // this factory.
    return newInstance(contextProvider.get());
  }

  public static ExamUploadManager_Factory create(Provider<Context> contextProvider) {
    return new ExamUploadManager_Factory(contextProvider);
  }

  public static ExamUploadManager newInstance(Context context) {
    return new ExamUploadManager(context);
  }
}
