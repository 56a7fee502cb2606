/*
 * Declares the component tree that supplies dependencies to the app's activities, fragments,
 * ViewModels, views and services. Each nested class is one component with its scope annotation,
 * and the interfaces it implements decide which classes it can inject and which child-component
 * builders it exposes. SingletonC hands out the activity-retained builder, ActivityRetainedC the
 * activity builder, ActivityC the fragment and view builders, and FragmentC the view-with-fragment
 * builder, so each component is reached by walking down from the app-wide one. The per-class
 * injector interfaces are what let the casts in the Hilt_ activity bases succeed.
 */
package com.galnozo.myusage;

import com.galnozo.myusage.di.SessionRepositoryEntryPoint;
import com.galnozo.myusage.new_ui.BottomNavigationActivity_GeneratedInjector;
import com.galnozo.myusage.new_ui.ManageAccountActivity_GeneratedInjector;
import com.galnozo.myusage.new_ui.MyAccountActivity_GeneratedInjector;
import com.galnozo.myusage.new_ui.OutageHistoryFragment_GeneratedInjector;
import com.galnozo.myusage.new_ui.OutageReportFragment_GeneratedInjector;
import com.galnozo.myusage.new_ui.PaymentFragment_GeneratedInjector;
import com.galnozo.myusage.ui.v2hybrid.AddAccountV2Activity_GeneratedInjector;
import com.galnozo.myusage.ui.v2hybrid.AlertsFragment_GeneratedInjector;
import com.galnozo.myusage.ui.v2hybrid.BaseWebViewFragment_GeneratedInjector;
import com.galnozo.myusage.ui.v2hybrid.HistoryFragment_GeneratedInjector;
import com.galnozo.myusage.ui.v2hybrid.HomeFragment_GeneratedInjector;
import com.galnozo.myusage.ui.v2hybrid.PaymentsFragment_GeneratedInjector;
import com.galnozo.myusage.ui.v2hybrid.V2BottomNavigationActivity_GeneratedInjector;
import com.galnozo.myusage.ui.v2hybrid.outage.OutageFragment_GeneratedInjector;
import com.galnozo.myusage.ui.v2hybrid.outage.OutageMapFragment_GeneratedInjector;
import com.galnozo.myusage.ui.v2hybrid.outage.ReportOutageBottomSheetFragment_GeneratedInjector;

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
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import javax.inject.Singleton;

public final class MyUsageApp_HiltComponents {
    /**
     * These builder modules are empty and marked DisableInstallInCheck, which exempts them from
     * needing an InstallIn annotation.
     */
    @dagger.Module
    @DisableInstallInCheck
    interface ActivityCBuilderModule {
    }

    @dagger.Module
    @DisableInstallInCheck
    interface ActivityRetainedCBuilderModule {
    }

    @dagger.Module
    @DisableInstallInCheck
    interface FragmentCBuilderModule {
    }

    @dagger.Module
    @DisableInstallInCheck
    interface ServiceCBuilderModule {
    }

    @dagger.Module
    @DisableInstallInCheck
    interface ViewCBuilderModule {
    }

    @dagger.Module
    @DisableInstallInCheck
    interface ViewModelCBuilderModule {
    }

    @dagger.Module
    @DisableInstallInCheck
    interface ViewWithFragmentCBuilderModule {
    }

    /**
     * Root component, scoped Singleton. It injects MyUsageApp itself, implements
     * SessionRepositoryEntryPoint so that interface's methods can be called on it, and provides
     * the entry points from which the activity-retained and service components are built.
     */
    @Component
    @Singleton
    public static abstract class SingletonC implements MyUsageApp_GeneratedInjector, SessionRepositoryEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
    }

    /**
     * Scoped ActivityRetainedScoped, which Hilt keeps across configuration changes such as
     * rotation, so objects bound in this scope outlive a single activity instance. Its
     * ActivityComponentBuilderEntryPoint is where each ActivityC is built.
     */
    @Subcomponent
    @ActivityRetainedScoped
    public static abstract class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
        /**
         * Each Builder extends Hilt's matching builder type, so the component managers can create
         * these components through that type.
         */
        @Subcomponent.Builder
        interface Builder extends ActivityRetainedComponentBuilder {
        }
    }

    /**
     * Scoped ActivityScoped. Every activity whose injector is listed here can be injected: e.g.
     * Hilt_ReportOutageActivity casts generatedComponent() to
     * ReportOutageActivity_GeneratedInjector, which works only because ActivityC implements that
     * interface, and an activity missing from this list would fail that cast at inject time. The
     * ViewModel-factory entry points let activity ViewModels come from the component, and the
     * fragment and view builder entry points start the lower components.
     */
    @Subcomponent
    @ActivityScoped
    public static abstract class ActivityC implements AccountSelectActivity_GeneratedInjector, AlertsCreateContact_GeneratedInjector, AlertsCreateSubscriptionsActivity_GeneratedInjector, BalanceActivity_GeneratedInjector, EBillSettingsActivity_GeneratedInjector, LoginActivity_GeneratedInjector, ManageAlertsActivity_GeneratedInjector, MenuActivity_GeneratedInjector, PaymentsActivity_GeneratedInjector, ReportOutageActivity_GeneratedInjector, SplashActivity_GeneratedInjector, UsageMonthlyActivity_GeneratedInjector, BottomNavigationActivity_GeneratedInjector, ManageAccountActivity_GeneratedInjector, MyAccountActivity_GeneratedInjector, AddAccountV2Activity_GeneratedInjector, V2BottomNavigationActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ActivityComponentBuilder {
        }
    }

    /**
     * Scoped ViewModelScoped; HiltViewModelFactory reaches the ViewModel factories through
     * ViewModelFactoriesEntryPoint.
     */
    @Subcomponent
    @ViewModelScoped
    public static abstract class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewModelComponentBuilder {
        }
    }

    /**
     * Scoped ServiceScoped; it implements only ServiceComponent and GeneratedComponent and
     * declares no inject method for any particular service.
     */
    @Subcomponent
    @ServiceScoped
    public static abstract class ServiceC implements ServiceComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ServiceComponentBuilder {
        }
    }

    /**
     * ViewWithFragmentC and ViewC both use ViewScoped. The first is started from FragmentC's entry
     * point for views tied to a fragment, and the second from ActivityC's for views tied only to
     * an activity.
     */
    @Subcomponent
    @ViewScoped
    public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewWithFragmentComponentBuilder {
        }
    }

    @Subcomponent
    @ViewScoped
    public static abstract class ViewC implements ViewComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewComponentBuilder {
        }
    }

    /**
     * Scoped FragmentScoped. It implements the injector of each listed fragment, from the alerts
     * and push screens to the v2hybrid and outage screens, so those fragments can cast their
     * component and inject; DefaultViewModelFactories.FragmentEntryPoint supplies the
     * fragment-level ViewModel factory.
     */
    @Subcomponent
    @FragmentScoped
    public static abstract class FragmentC implements AlertsContactsFragment_GeneratedInjector, AlertsHistoryFragment_GeneratedInjector, AlertsSubscriptionsFragment_GeneratedInjector, PushHandlerFragment_GeneratedInjector, OutageHistoryFragment_GeneratedInjector, OutageReportFragment_GeneratedInjector, PaymentFragment_GeneratedInjector, AlertsFragment_GeneratedInjector, BaseWebViewFragment_GeneratedInjector, HistoryFragment_GeneratedInjector, HomeFragment_GeneratedInjector, PaymentsFragment_GeneratedInjector, OutageFragment_GeneratedInjector, OutageMapFragment_GeneratedInjector, ReportOutageBottomSheetFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends FragmentComponentBuilder {
        }
    }
}
