/*
 * Creates SessionInvalidation objects, which need no dependencies, so one shared factory serves
 * all requests while each get call still builds a new instance.
 */
package ru.torreza.blackgroup.greeenway.core.session;

import dagger.internal.Factory;

public final class SessionInvalidation_Factory implements Factory<SessionInvalidation> {
  @Override
  public SessionInvalidation get() {
    return newInstance();
  }

  public static SessionInvalidation_Factory create() {
    // Returns the holder's single factory, so repeated create calls give the same object.
    return InstanceHolder.INSTANCE;
  }

  public static SessionInvalidation newInstance() {
    return new SessionInvalidation();
  }

  /**
   * JVM class initialization creates INSTANCE lazily and thread-safely on first access.
   */
  private static final class InstanceHolder {
    static final SessionInvalidation_Factory INSTANCE = new SessionInvalidation_Factory();
  }
}
