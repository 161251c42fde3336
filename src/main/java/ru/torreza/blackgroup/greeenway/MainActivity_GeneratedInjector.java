/*
 * A one-method contract for injecting MainActivity, implemented by ActivityC.
 */
package ru.torreza.blackgroup.greeenway;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
