/*
 * Registers EplViewModel with Hilt's view model map: BindsModule maps its class key to the
 * injected instance, and KeyModule puts the same key into the key set.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EplViewModel_HiltModules {
  private EplViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EplViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EplViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value true only flags the key, letting Hilt know EplViewModel is registered without
     * constructing one.
     */
    @Provides
    @IntoMap
    @LazyClassKey(EplViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
