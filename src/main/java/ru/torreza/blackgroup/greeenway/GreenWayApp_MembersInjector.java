/*
 * Sets the imageLoader field of a GreenWayApp from a provider: injectMembers reads the provider
 * once per call and hands the result to the static setter.
 */
package ru.torreza.blackgroup.greeenway;

import coil.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class GreenWayApp_MembersInjector implements MembersInjector<GreenWayApp> {
  private final Provider<ImageLoader> imageLoaderProvider;

  private GreenWayApp_MembersInjector(Provider<ImageLoader> imageLoaderProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void injectMembers(GreenWayApp instance) {
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  public static MembersInjector<GreenWayApp> create(Provider<ImageLoader> imageLoaderProvider) {
    return new GreenWayApp_MembersInjector(imageLoaderProvider);
  }

  // The setter is static and writes the field directly, so component code can set it without an
  // injector object, and the field must be visible from this package.
  public static void injectImageLoader(GreenWayApp instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
