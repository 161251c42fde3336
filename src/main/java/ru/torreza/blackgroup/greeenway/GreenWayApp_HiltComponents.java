/*
 * Defines the app's dependency-injection component tree as Dagger components nested in one holder.
 * Each builder module names a subcomponent and binds its builder to Hilt's builder type, and
 * installing that module in a parent makes the child reachable. The result is SingletonC at the
 * root, ActivityRetainedC and ServiceC under it, ActivityC and ViewModelC under ActivityRetainedC,
 * FragmentC and ViewC under ActivityC, and ViewWithFragmentC under FragmentC. A child sees all
 * bindings of its ancestors but none of its siblings, and each scope annotation decides how long
 * scoped instances are shared.
 */
package ru.torreza.blackgroup.greeenway;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

import ru.torreza.blackgroup.greeenway.core.notifications.SubscriptionReminderWorker;
import ru.torreza.blackgroup.greeenway.core.upload.ExamUploadWorker;
import ru.torreza.blackgroup.greeenway.di.NetworkModule;
import ru.torreza.blackgroup.greeenway.ui.auth.AuthViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.dev.DevPanelViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main2.PersonalEditViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main2.VehicleEditViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main.settings.ReinstallViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main.settings.SettingsViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main.subscription.SubscriptionNoticeViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main.subscription.SubscriptionViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main.wallet.BalanceViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main.waybill.EplViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main.waybill.LuggageGameViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillHistoryViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.main.waybill.WaybillViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.notifications.NotificationsViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.realtime.RealtimeViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.service.ServiceMessagesViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.support.SupportViewModel_HiltModules;
import ru.torreza.blackgroup.greeenway.ui.update.UpdateViewModel_HiltModules;

/**
 * Namespace only: Hilt's managers reach the components through the interfaces they implement, not
 * through this class.
 */
public final class GreenWayApp_HiltComponents {
  private GreenWayApp_HiltComponents() {
  }

  /**
   * Installed in FragmentC, so views created with a fragment get a ViewWithFragmentC that also
   * sees that fragment's bindings.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, so fragment components are children of the activity component and can
   * use its bindings.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Serves FragmentComponentManager.FragmentComponentBuilderEntryPoint on ActivityC.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Also installed in ActivityC, which makes ViewC a sibling of FragmentC: such views see activity
   * bindings but no fragment bindings.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, so view models cannot depend on
   * activity-, fragment- or view-scoped bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * ActivityC, as a child of ActivityRetainedC, can see this builder, which lets it satisfy
     * HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint when creating view model
     * components.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so every activity component is built from a retained component
   * and shares its retained-scoped instances. ActivityRetainedC's
   * ActivityComponentBuilderEntryPoint returns this builder.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC; this builder is what SingletonC's retained-component builder entry
   * point returns.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, so services get a component directly under the root and cannot see
   * activity or view model bindings. SingletonC's ServiceComponentBuilderEntryPoint returns this
   * builder.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements GreenWayApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent, GeneratedComponent, SubscriptionReminderWorker.Deps, ExamUploadWorker.Deps {
  }

  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.KeyModule.class,
          BalanceViewModel_HiltModules.KeyModule.class,
          DevPanelViewModel_HiltModules.KeyModule.class,
          EplViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          LuggageGameViewModel_HiltModules.KeyModule.class,
          NotificationsViewModel_HiltModules.KeyModule.class,
          PersonalEditViewModel_HiltModules.KeyModule.class,
          RealtimeViewModel_HiltModules.KeyModule.class,
          ReinstallViewModel_HiltModules.KeyModule.class,
          ServiceMessagesViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SubscriptionNoticeViewModel_HiltModules.KeyModule.class,
          SubscriptionViewModel_HiltModules.KeyModule.class,
          SupportViewModel_HiltModules.KeyModule.class,
          UpdateViewModel_HiltModules.KeyModule.class,
          VehicleEditViewModel_HiltModules.KeyModule.class,
          WaybillHistoryViewModel_HiltModules.KeyModule.class,
          WaybillViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // Extends ActivityRetainedComponentBuilder because the @Binds in
    // ActivityRetainedCBuilderModule accepts only a subtype of its return type. The other Builder
    // interfaces follow the same rule.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * One component is created per activity instance, below the retained component. Because it
   * implements MainActivity_GeneratedInjector, injectMainActivity runs here and fills MainActivity
   * with activity, retained and singleton bindings through MainActivity_MembersInjector's setters.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, MainActivity_GeneratedInjector,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Child of ActivityC; its single module only links ViewWithFragmentC beneath it.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Hilt builds one of these per view model, under ActivityRetainedC. The BindsModule entries bind
   * the view models here, so they can use only view-model-scoped, retained and singleton bindings.
   */
  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.BindsModule.class,
          BalanceViewModel_HiltModules.BindsModule.class,
          DevPanelViewModel_HiltModules.BindsModule.class,
          EplViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LuggageGameViewModel_HiltModules.BindsModule.class,
          NotificationsViewModel_HiltModules.BindsModule.class,
          PersonalEditViewModel_HiltModules.BindsModule.class,
          RealtimeViewModel_HiltModules.BindsModule.class,
          ReinstallViewModel_HiltModules.BindsModule.class,
          ServiceMessagesViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SubscriptionNoticeViewModel_HiltModules.BindsModule.class,
          SubscriptionViewModel_HiltModules.BindsModule.class,
          SupportViewModel_HiltModules.BindsModule.class,
          UpdateViewModel_HiltModules.BindsModule.class,
          VehicleEditViewModel_HiltModules.BindsModule.class,
          WaybillHistoryViewModel_HiltModules.BindsModule.class,
          WaybillViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
