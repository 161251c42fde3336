/*
 * Registers VehicleEditViewModel with Hilt's view-model maps through two Dagger modules keyed by
 * its class. BindsModule binds the view model into the ViewModel map.
 */
package ru.torreza.blackgroup.greeenway.ui.main2;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VehicleEditViewModel_HiltModules {
  private VehicleEditViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VehicleEditViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VehicleEditViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Puts true under the same class key into the key-set map, so the class is listed there; the
     * boolean itself holds nothing further.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VehicleEditViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
