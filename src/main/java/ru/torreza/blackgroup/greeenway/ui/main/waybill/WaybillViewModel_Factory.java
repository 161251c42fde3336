/*
 * Builds WaybillViewModel for Dagger from three providers, for the auth repository, the exam
 * upload manager and the location provider; create stores them and get reads each one on every
 * call.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.location.LocationProvider;
import ru.torreza.blackgroup.greeenway.core.upload.ExamUploadManager;
import ru.torreza.blackgroup.greeenway.data.repository.AuthRepository;

public final class WaybillViewModel_Factory implements Factory<WaybillViewModel> {
  private final Provider<AuthRepository> repositoryProvider;

  private final Provider<ExamUploadManager> uploadManagerProvider;

  private final Provider<LocationProvider> locationProvider;

  private WaybillViewModel_Factory(Provider<AuthRepository> repositoryProvider,
      Provider<ExamUploadManager> uploadManagerProvider,
      Provider<LocationProvider> locationProvider) {
    this.repositoryProvider = repositoryProvider;
    this.uploadManagerProvider = uploadManagerProvider;
    this.locationProvider = locationProvider;
  }

  /**
   * Arguments are fetched in the constructor's order: repository first, then upload manager, then
   * location. Every call asks each provider afresh and returns a new view model.
   */
  @Override
  public WaybillViewModel get() {
    return newInstance(repositoryProvider.get(), uploadManagerProvider.get(), locationProvider.get());
  }

  public static WaybillViewModel_Factory create(Provider<AuthRepository> repositoryProvider,
      Provider<ExamUploadManager> uploadManagerProvider,
      Provider<LocationProvider> locationProvider) {
    return new WaybillViewModel_Factory(repositoryProvider, uploadManagerProvider, locationProvider);
  }

  /**
   * Takes already resolved dependencies, so a caller holding its own instances can build the view
   * model without any providers; the argument order must match the constructor.
   */
  public static WaybillViewModel newInstance(AuthRepository repository,
      ExamUploadManager uploadManager, LocationProvider locationProvider) {
    return new WaybillViewModel(repository, uploadManager, locationProvider);
  }
}
