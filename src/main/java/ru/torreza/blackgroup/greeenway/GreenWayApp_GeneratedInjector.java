/*
 * A one-method contract for injecting a GreenWayApp, implemented by SingletonC.
 */
package ru.torreza.blackgroup.greeenway;

public interface GreenWayApp_GeneratedInjector {
  void injectGreenWayApp(GreenWayApp greenWayApp);
}
