/*
 * Builds EplViewModel instances for Dagger: create stores a provider of EplStore, and each get
 * reads a store from it and passes it to newInstance.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.epl.EplStore;

public final class EplViewModel_Factory implements Factory<EplViewModel> {
  private final Provider<EplStore> storeProvider;

  private EplViewModel_Factory(Provider<EplStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  /**
   * Each call builds a new view model; newInstance can also be called directly with a store
   * already in hand.
   */
  @Override
  public EplViewModel get() {
    return newInstance(storeProvider.get());
  }

  public static EplViewModel_Factory create(Provider<EplStore> storeProvider) {
    return new EplViewModel_Factory(storeProvider);
  }

  public static EplViewModel newInstance(EplStore store) {
    return new EplViewModel(store);
  }
}
