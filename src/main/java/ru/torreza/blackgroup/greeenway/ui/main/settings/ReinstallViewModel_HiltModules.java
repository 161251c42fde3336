/*
 * Registers ReinstallViewModel in Hilt's view model map through two Dagger modules. BindsModule
 * maps the class key to the instance as a ViewModel, and KeyModule adds the same key to the key
 * set with the value true.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReinstallViewModel_HiltModules {
  /**
   * The private constructor keeps this class a holder for the two nested modules and nothing else.
   */
  private ReinstallViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReinstallViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ReinstallViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReinstallViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
