/*
 * Registers DevPanelViewModel with Hilt's view-model maps through two Dagger modules, both keyed
 * by the view model's class. BindsModule maps the class to the view model as a ViewModel.
 */
package ru.torreza.blackgroup.greeenway.ui.dev;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DevPanelViewModel_HiltModules {
  private DevPanelViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DevPanelViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DevPanelViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a true Boolean under the same class key to the key-set map, so the class appears in the
     * set of keys.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DevPanelViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
