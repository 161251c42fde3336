/*
 * Registers NotificationsViewModel with Hilt's view model map in two halves. KeyModule puts the
 * class key into the key set, and BindsModule maps the same key to the instance, upcast to
 * ViewModel. Both halves must use the same LazyClassKey so the two entries line up.
 */
package ru.torreza.blackgroup.greeenway.ui.notifications;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NotificationsViewModel_HiltModules {
  /**
   * Only a container for the two modules, so it is never instantiated.
   */
  private NotificationsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NotificationsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean carries no data; the entry only exists so the class key lands in the key set.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NotificationsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NotificationsViewModel vm);
  }
}
