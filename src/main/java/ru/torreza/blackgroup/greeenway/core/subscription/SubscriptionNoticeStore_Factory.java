/*
 * Supplies SubscriptionNoticeStore objects. create stores a Context provider, and every get call
 * reads a Context from it and constructs a new store through newInstance.
 */
package ru.torreza.blackgroup.greeenway.core.subscription;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SubscriptionNoticeStore_Factory implements Factory<SubscriptionNoticeStore> {
  private final Provider<Context> contextProvider;

  private SubscriptionNoticeStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SubscriptionNoticeStore get() {
    // Nothing is cached here; each call produces a separate store from the current Context the
    // provider returns.
    return newInstance(contextProvider.get());
  }

  public static SubscriptionNoticeStore_Factory create(Provider<Context> contextProvider) {
    return new SubscriptionNoticeStore_Factory(contextProvider);
  }

  public static SubscriptionNoticeStore newInstance(Context context) {
    return new SubscriptionNoticeStore(context);
  }
}
