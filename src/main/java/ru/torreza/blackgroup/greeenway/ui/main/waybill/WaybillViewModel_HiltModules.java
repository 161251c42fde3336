/*
 * Registers WaybillViewModel with Hilt's view model map in two parts: BindsModule maps its class
 * key to the injected instance, and KeyModule adds that same key to the key set.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WaybillViewModel_HiltModules {
  private WaybillViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WaybillViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(WaybillViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks the key as present, so Hilt can tell the class is registered
     * without building it.
     */
    @Provides
    @IntoMap
    @LazyClassKey(WaybillViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
