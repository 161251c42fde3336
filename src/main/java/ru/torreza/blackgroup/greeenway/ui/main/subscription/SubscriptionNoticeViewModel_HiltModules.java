/*
 * Registers SubscriptionNoticeViewModel in Hilt's view model map with two Dagger modules.
 * BindsModule binds the instance as a ViewModel under its class key, and KeyModule contributes
 * that same key to the key set with the value true.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SubscriptionNoticeViewModel_HiltModules {
  /**
   * The private constructor leaves this class as a holder for the two nested modules only.
   */
  private SubscriptionNoticeViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SubscriptionNoticeViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SubscriptionNoticeViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SubscriptionNoticeViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
