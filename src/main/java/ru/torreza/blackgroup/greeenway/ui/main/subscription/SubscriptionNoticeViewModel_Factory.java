/*
 * Builds SubscriptionNoticeViewModel instances from a single SubscriptionNoticeStore provider.
 * Each get() call resolves the provider and passes the store to the constructor, which returns a
 * fresh view model every time.
 */
package ru.torreza.blackgroup.greeenway.ui.main.subscription;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.torreza.blackgroup.greeenway.core.subscription.SubscriptionNoticeStore;

public final class SubscriptionNoticeViewModel_Factory implements Factory<SubscriptionNoticeViewModel> {
  private final Provider<SubscriptionNoticeStore> storeProvider;

  private SubscriptionNoticeViewModel_Factory(Provider<SubscriptionNoticeStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public SubscriptionNoticeViewModel get() {
    return newInstance(storeProvider.get());
  }

  /**
   * Wraps the provider unresolved, and the store is fetched only when get() runs.
   */
  public static SubscriptionNoticeViewModel_Factory create(
      Provider<SubscriptionNoticeStore> storeProvider) {
    return new SubscriptionNoticeViewModel_Factory(storeProvider);
  }

  /**
   * Constructs the view model from a store the caller already holds, bypassing the provider.
   */
  public static SubscriptionNoticeViewModel newInstance(SubscriptionNoticeStore store) {
    return new SubscriptionNoticeViewModel(store);
  }
}
