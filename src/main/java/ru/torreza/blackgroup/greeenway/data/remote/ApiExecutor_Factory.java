/*
 * Supplies ApiExecutor instances, which need no dependencies. One shared factory serves every
 * caller, but get still builds a new executor on each call.
 */
package ru.torreza.blackgroup.greeenway.data.remote;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ApiExecutor_Factory implements Factory<ApiExecutor> {
  @Override
  public ApiExecutor get() {
    return newInstance();
  }

  public static ApiExecutor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApiExecutor newInstance() {
    return new ApiExecutor();
  }

  // The holder class delays creating the shared factory until create first reads INSTANCE, and JVM
  // class initialization makes that happen once.
  private static final class InstanceHolder {
    static final ApiExecutor_Factory INSTANCE = new ApiExecutor_Factory();
  }
}
