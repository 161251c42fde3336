/*
 * Supplies NotificationSoundPlayer objects. create stores a Context provider, and every get call
 * reads a Context from it and constructs a new player through newInstance.
 */
package ru.torreza.blackgroup.greeenway.core.notifications;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationSoundPlayer_Factory implements Factory<NotificationSoundPlayer> {
  private final Provider<Context> contextProvider;

  private NotificationSoundPlayer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationSoundPlayer get() {
    return newInstance(contextProvider.get());
  }

  public static NotificationSoundPlayer_Factory create(Provider<Context> contextProvider) {
    return new NotificationSoundPlayer_Factory(contextProvider);
  }

  /**
   * Takes an already resolved Context, so this path never touches the stored provider.
   */
  public static NotificationSoundPlayer newInstance(Context context) {
    return new NotificationSoundPlayer(context);
  }
}
