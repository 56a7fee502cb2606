/*
 * Builds and holds the app's object graph: one singleton component created from the application
 * context owns lazily built, cached network clients, repositories, preference stores and database
 * access, and the child components below it (retained activity, activity, fragment, view, view
 * model and service) keep references to their parents. Control starts at builder(), reaches
 * SingletonCImpl, and from there the retained and service builders start child chains; activity
 * components build fragment and view components, and fragment components build view-with-fragment
 * components. Each object is made by a SwitchingProvider that maps an integer id to one
 * construction expression. In the singleton and retained components these providers are wrapped in
 * DoubleCheck, so each object is built at most once per component. View models are looked up by
 * class name in a map of unwrapped providers, so each request builds a new view model that shares
 * the singleton dependencies.
 */
package com.galnozo.myusage;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.galnozo.myusage.data.datastore.NotificationPreferenceStore;
import com.galnozo.myusage.data.network.ActivationApi;
import com.galnozo.myusage.data.network.AlertsApi;
import com.galnozo.myusage.data.network.GetAccountApi;
import com.galnozo.myusage.data.network.GetAccountV3Api;
import com.galnozo.myusage.data.network.GetEBillDataApi;
import com.galnozo.myusage.data.network.GetIntervalDataApi;
import com.galnozo.myusage.data.network.GetPaymentsApi;
import com.galnozo.myusage.data.network.OutageApi;
import com.galnozo.myusage.data.network.OutageV3Api;
import com.galnozo.myusage.data.network.PushRegisterApi;
import com.galnozo.myusage.data.network.RemoteDataSource;
import com.galnozo.myusage.data.repository.DeviceRepository;
import com.galnozo.myusage.data.repository.PushRepository;
import com.galnozo.myusage.di.DatabaseModule_ProvideAccountV3DaoFactory;
import com.galnozo.myusage.di.DatabaseModule_ProvideAccountV3RepositoryFactory;
import com.galnozo.myusage.di.DatabaseModule_ProvideAppDatabaseFactory;
import com.galnozo.myusage.di.DatabaseModule_ProvideDatabaseHelperFactory;
import com.galnozo.myusage.di.DatabaseModule_ProvideRegisteredPushDaoFactory;
import com.galnozo.myusage.di.FirebaseModule;
import com.galnozo.myusage.di.FirebaseModule_ProvideFirebaseMessagingFactory;
import com.galnozo.myusage.di.NetworkModule;
import com.galnozo.myusage.di.NetworkModule_ProvideActivateClientFactory;
import com.galnozo.myusage.di.NetworkModule_ProvideAlertsClientFactory;
import com.galnozo.myusage.di.NetworkModule_ProvideGeIntervalDataClientFactory;
import com.galnozo.myusage.di.NetworkModule_ProvideGetAccountV3ClientFactory;
import com.galnozo.myusage.di.NetworkModule_ProvideGetEBillDataClientFactory;
import com.galnozo.myusage.di.NetworkModule_ProvideGetPaymentsClientFactory;
import com.galnozo.myusage.di.NetworkModule_ProvideOutageV2ClientFactory;
import com.galnozo.myusage.di.NetworkModule_ProvideOutageV3ClientFactory;
import com.galnozo.myusage.di.NetworkModule_ProvidePushRegisterClientFactory;
import com.galnozo.myusage.di.SharedPreferenceModule_ProvideAuthTokenV2PrefsFactory;
import com.galnozo.myusage.di.SharedPreferenceModule_ProvideFcmTokenSharedPreferencesFactory;
import com.galnozo.myusage.di.SharedPreferenceModule_ProvideNeverShowSharedPreferencesFactory;
import com.galnozo.myusage.di.SharedPreferenceModule_ProvideRemindLaterSharedPreferencesFactory;
import com.galnozo.myusage.di.SharedPreferenceModule_ProvideSessionSharedPreferencesFactory;
import com.galnozo.myusage.domain.PushSessionManager;
import com.galnozo.myusage.domain.PushSyncManager;
import com.galnozo.myusage.domain.PushSyncStateHolder;
import com.galnozo.myusage.models.dao.AccountV3Dao;
import com.galnozo.myusage.models.dao.RegisteredPushDao;
import com.galnozo.myusage.models.db.AccountV3Repo;
import com.galnozo.myusage.models.db.AppDatabaseV3;
import com.galnozo.myusage.new_ui.BottomNavigationActivity;
import com.galnozo.myusage.new_ui.ManageAccountActivity;
import com.galnozo.myusage.new_ui.MyAccountActivity;
import com.galnozo.myusage.new_ui.OutageHistoryFragment;
import com.galnozo.myusage.new_ui.OutageReportFragment;
import com.galnozo.myusage.new_ui.PaymentFragment;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.new_ui.viewmodel.ActivateViewModel;
import com.galnozo.myusage.new_ui.viewmodel.ActivateViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel;
import com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.new_ui.viewmodel.OutageV3ViewModel;
import com.galnozo.myusage.new_ui.viewmodel.OutageV3ViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.new_ui.viewmodel.RegisteredPushViewModel;
import com.galnozo.myusage.new_ui.viewmodel.RegisteredPushViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.orm.DatabaseHelper;
import com.galnozo.myusage.ui.v2hybrid.AddAccountV2Activity;
import com.galnozo.myusage.ui.v2hybrid.AddAccountV2Activity_MembersInjector;
import com.galnozo.myusage.ui.v2hybrid.AlertsFragment;
import com.galnozo.myusage.ui.v2hybrid.BaseWebViewFragment;
import com.galnozo.myusage.ui.v2hybrid.HistoryFragment;
import com.galnozo.myusage.ui.v2hybrid.HomeFragment;
import com.galnozo.myusage.ui.v2hybrid.PaymentsFragment;
import com.galnozo.myusage.ui.v2hybrid.V2BottomNavigationActivity;
import com.galnozo.myusage.ui.v2hybrid.data.DataMappers;
import com.galnozo.myusage.ui.v2hybrid.data.V2AccountSaver;
import com.galnozo.myusage.ui.v2hybrid.data.repository.AccountSessionRepository;
import com.galnozo.myusage.ui.v2hybrid.data.repository.OutageNetworkSource;
import com.galnozo.myusage.ui.v2hybrid.data.repository.V2AccountRepository;
import com.galnozo.myusage.ui.v2hybrid.outage.OutageFragment;
import com.galnozo.myusage.ui.v2hybrid.outage.OutageMapFragment;
import com.galnozo.myusage.ui.v2hybrid.outage.ReportOutageBottomSheetFragment;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.AlertsWebViewModel;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.AlertsWebViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.HistoryWebViewModel;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.HistoryWebViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.HomeWebViewModel;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.HomeWebViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageViewModel;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.PaymentsWebViewModel;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.PaymentsWebViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.PushViewModel;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.PushViewModel_HiltModules_KeyModule_ProvideFactory;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.SharedAccountViewModel;
import com.galnozo.myusage.ui.v2hybrid.viewmodel.SharedAccountViewModel_HiltModules_KeyModule_ProvideFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Root of the component tree. The only public entry is builder(), and everything else is reached
 * through the SingletonC instance that the builder returns.
 */
@DaggerGenerated
public final class DaggerMyUsageApp_HiltComponents_SingletonC {
  /**
   * Returns a fresh, empty builder each time. The caller must supply the ApplicationContextModule
   * before build(), or build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the three modules that the singleton component reads when its providers run. Only the
   * context module has a setter, so the other two modules are always created inside build().
   */
  public static final class Builder {
    private ApplicationContextModule contextModule;

    private FirebaseModule firebaseModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * A null argument throws a NullPointerException through checkNotNull. Calling this twice keeps
     * the last module.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.contextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * If the context module was never set, checkBuilderRequirement throws an
     * IllegalStateException. A second build() on the same builder reuses the Firebase and Network
     * module instances from the first call, but it creates a separate SingletonCImpl with its own
     * caches, so cached objects would exist twice.
     */
    public MyUsageApp_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(contextModule, ApplicationContextModule.class);
      if (firebaseModule == null) {
        this.firebaseModule = new FirebaseModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new SingletonCImpl(contextModule, firebaseModule, networkModule);
    }
  }

  /**
   * Needs no seed instance. Each build() returns a new retained component that shares the one
   * singleton component it was made from.
   */
  private static final class ActivityRetainedCBuilder implements MyUsageApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonComponent;

    private ActivityRetainedCBuilder(SingletonCImpl singletonComponent) {
      this.singletonComponent = singletonComponent;
    }

    @Override
    public MyUsageApp_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonComponent);
    }
  }

  /**
   * Makes one activity component per Activity instance. The singleton and retained parents are
   * fixed when the builder is created, and only the Activity is supplied later.
   */
  private static final class ActivityCBuilder implements MyUsageApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    /**
     * A null activity throws a NullPointerException here rather than at build().
     */
    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Throws an IllegalStateException if activity(...) was never called. The Activity is passed
     * into ActivityCImpl, which does not keep it.
     */
    @Override
    public MyUsageApp_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonComponent, activityRetainedComponent, activity);
    }
  }

  /**
   * Created by ActivityCImpl.fragmentComponentBuilder(), so every fragment component it builds
   * shares that activity's retained and singleton parents.
   */
  private static final class FragmentCBuilder implements MyUsageApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ActivityCImpl activityComponent;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, ActivityCImpl activityComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    /**
     * Requires that fragment(...) was called first, and otherwise throws an IllegalStateException.
     */
    @Override
    public MyUsageApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonComponent, activityRetainedComponent, activityComponent, fragment);
    }
  }

  /**
   * Builds components for views attached inside a fragment. It carries all four ancestors so that
   * the new component can reach any scope above it.
   */
  private static final class ViewWithFragmentCBuilder implements MyUsageApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ActivityCImpl activityComponent;

    private final FragmentCImpl fragmentComponent;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, ActivityCImpl activityComponent,
        FragmentCImpl fragmentComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
      this.fragmentComponent = fragmentComponent;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * A View must have been supplied through view(...), or an IllegalStateException is thrown.
     */
    @Override
    public MyUsageApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonComponent, activityRetainedComponent, activityComponent, fragmentComponent, view);
    }
  }

  /**
   * Same as ViewWithFragmentCBuilder except that there is no fragment parent. It is reached from
   * ActivityCImpl.viewComponentBuilder().
   */
  private static final class ViewCBuilder implements MyUsageApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ActivityCImpl activityComponent;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, ActivityCImpl activityComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Fails with an IllegalStateException when no View was set.
     */
    @Override
    public MyUsageApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonComponent, activityRetainedComponent, activityComponent, view);
    }
  }

  /**
   * Builds one view model component. Both the SavedStateHandle and the ViewModelLifecycle must be
   * set, in either order, before build(). The component's parents are the retained component and
   * the singleton, not an activity component.
   */
  private static final class ViewModelCBuilder implements MyUsageApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    /**
     * Each missing requirement is checked in turn. A builder missing both values reports the
     * SavedStateHandle first.
     */
    @Override
    public MyUsageApp_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonComponent, activityRetainedComponent, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Built from SingletonCImpl.serviceComponentBuilder(). A service component's only parent is the
   * singleton component.
   */
  private static final class ServiceCBuilder implements MyUsageApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonComponent;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonComponent) {
      this.singletonComponent = singletonComponent;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    /**
     * Throws an IllegalStateException if service(...) was not called. The Service is handed to
     * ServiceCImpl, which does not keep it.
     */
    @Override
    public MyUsageApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonComponent, service);
    }
  }

  /**
   * Holds its four ancestors and defines no bindings or inject methods of its own. The View
   * argument is accepted by the constructor but not stored.
   */
  private static final class ViewWithFragmentCImpl extends MyUsageApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ActivityCImpl activityComponent;

    private final FragmentCImpl fragmentComponent;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, ActivityCImpl activityComponent,
        FragmentCImpl fragmentComponent, View viewParam) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
      this.fragmentComponent = fragmentComponent;


    }
  }

  /**
   * Fragment-level component. It delegates view model factories to its activity component and
   * defines one inject method for each fragment type listed below.
   */
  private static final class FragmentCImpl extends MyUsageApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ActivityCImpl activityComponent;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, ActivityCImpl activityComponent,
        Fragment fragmentParam) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;


    }

    /**
     * Fragments share the activity's factory source, so a fragment can create the same twelve view
     * model types that its activity can.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityComponent.getHiltInternalFactoryFactory();
    }

    /**
     * Passes this fragment component along, so a view inside the fragment can reach the fragment,
     * activity, retained and singleton scopes.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonComponent, activityRetainedComponent, activityComponent, fragmentCImpl);
    }

    /**
     * Every fragment inject method in this class has an empty body, so calling it sets nothing on
     * the fragment. The methods exist because the component type declares them.
     */
    @Override
    public void inject(AlertsHistoryFragment fragment) {
    }

    @Override
    public void inject(AlertsSubscriptionsFragment fragment) {
    }

    @Override
    public void inject(BaseWebViewFragment fragment) {
    }

    @Override
    public void injectPaymentFragment(PaymentFragment fragment) {
    }

    @Override
    public void inject(OutageFragment fragment) {
    }

    @Override
    public void inject(AlertsFragment fragment) {
    }

    @Override
    public void inject(ReportOutageBottomSheetFragment fragment) {
    }

    @Override
    public void inject(PaymentsFragment fragment) {
    }

    @Override
    public void injectOutageHistoryFragment(OutageHistoryFragment fragment) {
    }

    @Override
    public void inject(OutageMapFragment fragment) {
    }

    @Override
    public void injectPushHandlerFragment(PushHandlerFragment fragment) {
    }

    @Override
    public void inject(OutageReportFragment fragment) {
    }

    @Override
    public void inject(HomeFragment fragment) {
    }

    @Override
    public void injectAlertsContactsFragment(AlertsContactsFragment fragment) {
    }

    @Override
    public void inject(HistoryFragment fragment) {
    }
  }

  /**
   * Activity-attached view component. It holds its three ancestors and adds no bindings; the View
   * argument is not stored.
   */
  private static final class ViewCImpl extends MyUsageApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ActivityCImpl activityComponent;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, ActivityCImpl activityComponent,
        View viewParam) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;


    }
  }

  /**
   * Activity-level component. It supplies the view model factory, starts the fragment and view
   * builders, and performs member injection for two activity types: LoginActivity and
   * AddAccountV2Activity.
   */
  private static final class ActivityCImpl extends MyUsageApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, Activity activityParam) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;


    }

    /**
     * Each call builds a new key set and a new ViewModelCBuilder. The factory uses the keys to
     * decide which view model classes go through the component, and uses the builder to create a
     * fresh ViewModelCImpl for each view model.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonComponent, activityRetainedComponent));
    }

    /**
     * Returns a new builder bound to this activity's singleton and retained parents. Nothing is
     * cached between calls.
     */
    @Override
    public ViewModelCBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonComponent, activityRetainedComponent);
    }

    /**
     * Passes this activity component as the parent, so fragments share the activity's ancestors.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonComponent, activityRetainedComponent, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonComponent, activityRetainedComponent, activityCImpl);
    }

    /**
     * Like the fragment methods, the activity inject methods with empty bodies leave the activity
     * unchanged. Only LoginActivity and AddAccountV2Activity receive values.
     */
    @Override
    public void inject(EBillSettingsActivity activity) {
    }

    @Override
    public void injectMyAccountActivity(MyAccountActivity activity) {
    }

    /**
     * Forwards to the private helper, which sets the singleton AccountSessionRepository on the
     * activity.
     */
    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    @Override
    public void inject(AlertsCreateContact activity) {
    }

    @Override
    public void inject(V2BottomNavigationActivity activity) {
    }

    @Override
    public void inject(UsageMonthlyActivity activity) {
    }

    @Override
    public void inject(AlertsCreateSubscriptionsActivity activity) {
    }

    @Override
    public void inject(BalanceActivity activity) {
    }

    @Override
    public void injectPaymentsActivity(PaymentsActivity activity) {
    }

    @Override
    public void inject(MenuActivity activity) {
    }

    @Override
    public void injectAccountSelectActivity(AccountSelectActivity activity) {
    }

    @Override
    public void inject(BottomNavigationActivity activity) {
    }

    @Override
    public void inject(ManageAlertsActivity activity) {
    }

    @Override
    public void inject(SplashActivity activity) {
    }

    @Override
    public void inject(ReportOutageActivity activity) {
    }

    @Override
    public void injectManageAccountActivity(ManageAccountActivity activity) {
    }

    /**
     * Forwards to the helper below, which sets the singleton DeviceRepository on the activity.
     */
    @Override
    public void inject(AddAccountV2Activity activity) {
      injectAddAccountV2Activity(activity);
    }

    /**
     * deviceRepositoryProvider is DoubleCheck-wrapped, so this is the same DeviceRepository that
     * HomeWebViewModel, OutageViewModel and PushViewModel receive.
     */
    private AddAccountV2Activity injectAddAccountV2Activity(AddAccountV2Activity instance) {
      AddAccountV2Activity_MembersInjector.injectDeviceRepository(instance, singletonComponent.deviceRepositoryProvider.get());
      return instance;
    }

    /**
     * Sets the same AccountSessionRepository that SharedAccountViewModel receives and that
     * getAccountSessionRepository() returns.
     */
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      LoginActivity_MembersInjector.injectSessionRepository(instance, singletonComponent.accountSessionRepositoryProvider.get());
      return instance;
    }

    /**
     * The set is rebuilt on every call and sized for 12 entries. It lists the view models the
     * activity's factory may create, and it must match the names in ViewModelCImpl.getHiltViewModelMap().
     */
    public Set getViewModelKeys() {
      return SetBuilder.newSetBuilder(12).add(AccountV3ViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(ActivateViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(AlertsViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(AlertsWebViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(HistoryWebViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(HomeWebViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(OutageV3ViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(OutageViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(PaymentsWebViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(PushViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(RegisteredPushViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(SharedAccountViewModel_HiltModules_KeyModule_ProvideFactory.provide()).build();
    }
  }

  /**
   * One instance is built per view model request through ViewModelCBuilder. It holds twelve
   * providers, one for each view model class, and exposes them as a map keyed by class name.
   */
  private static final class ViewModelCImpl extends MyUsageApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedComponent;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * None of these fields is wrapped in DoubleCheck. Each field is a raw SwitchingProvider, so
     * each get() builds a new view model.
     */
    private Provider<AccountV3ViewModel> accountV3ViewModelProvider;

    private Provider<ActivateViewModel> activateViewModelProvider;

    private Provider<AlertsViewModel> alertsViewModelProvider;

    private Provider<AlertsWebViewModel> alertsWebViewModelProvider;

    private Provider<HistoryWebViewModel> historyWebViewModelProvider;

    private Provider<HomeWebViewModel> homeWebViewModelProvider;

    private Provider<OutageV3ViewModel> outageV3ViewModelProvider;

    private Provider<OutageViewModel> outageViewModelProvider;

    private Provider<PaymentsWebViewModel> paymentsWebViewModelProvider;

    private Provider<PushViewModel> pushViewModelProvider;

    private Provider<RegisteredPushViewModel> registeredPushViewModelProvider;

    private Provider<SharedAccountViewModel> sharedAccountViewModelProvider;

    /**
     * The SavedStateHandle and ViewModelLifecycle are passed on to initialize(), but none of the
     * twelve constructors in SwitchingProvider.get() takes them.
     */
    private ViewModelCImpl(SingletonCImpl singletonComponent,
        ActivityRetainedCImpl activityRetainedComponent, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * The twelve ids handed out here are the case numbers in SwitchingProvider.get(). Adding a
     * view model means adding a field, an id, a case and a map entry in getHiltViewModelMap() together.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.accountV3ViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 0);
      this.activateViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 1);
      this.alertsViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 2);
      this.alertsWebViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 3);
      this.historyWebViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 4);
      this.homeWebViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 5);
      this.outageV3ViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 6);
      this.outageViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 7);
      this.paymentsWebViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 8);
      this.pushViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 9);
      this.registeredPushViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 10);
      this.sharedAccountViewModelProvider = new SwitchingProvider<>(singletonComponent, activityRetainedComponent, viewModelCImpl, 11);
    }

    /**
     * Builds a new map on each call. The key is the view model's fully qualified class name and
     * the value is its provider; the raw casts let providers of different types share one map. For
     * example, a HomeWebViewModel request finds the key ending in HomeWebViewModel, reaches
     * homeWebViewModelProvider with id 5, and gets a new HomeWebViewModel that holds the singleton
     * DeviceRepository.
     */
    @Override
    public Map getHiltViewModelMap() {
      return MapBuilder.newMapBuilder(12).put("com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel", ((Provider) accountV3ViewModelProvider)).put("com.galnozo.myusage.new_ui.viewmodel.ActivateViewModel", ((Provider) activateViewModelProvider)).put("com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel", ((Provider) alertsViewModelProvider)).put("com.galnozo.myusage.ui.v2hybrid.viewmodel.AlertsWebViewModel", ((Provider) alertsWebViewModelProvider)).put("com.galnozo.myusage.ui.v2hybrid.viewmodel.HistoryWebViewModel", ((Provider) historyWebViewModelProvider)).put("com.galnozo.myusage.ui.v2hybrid.viewmodel.HomeWebViewModel", ((Provider) homeWebViewModelProvider)).put("com.galnozo.myusage.new_ui.viewmodel.OutageV3ViewModel", ((Provider) outageV3ViewModelProvider)).put("com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageViewModel", ((Provider) outageViewModelProvider)).put("com.galnozo.myusage.ui.v2hybrid.viewmodel.PaymentsWebViewModel", ((Provider) paymentsWebViewModelProvider)).put("com.galnozo.myusage.ui.v2hybrid.viewmodel.PushViewModel", ((Provider) pushViewModelProvider)).put("com.galnozo.myusage.new_ui.viewmodel.RegisteredPushViewModel", ((Provider) registeredPushViewModelProvider)).put("com.galnozo.myusage.ui.v2hybrid.viewmodel.SharedAccountViewModel", ((Provider) sharedAccountViewModelProvider)).build();
    }

    /**
     * Dispatches on the id fixed at construction. It reads singleton providers only when get()
     * runs, so it never needs the singleton's fields to be filled in a particular order.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonComponent;

      private final ActivityRetainedCImpl activityRetainedComponent;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonComponent,
          ActivityRetainedCImpl activityRetainedComponent, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      /**
       * These view model providers are not wrapped in DoubleCheck, so each get() constructs a new
       * view model. The ids 0 to 11 must stay in step with initialize() above and with the keys in
       * getHiltViewModelMap().
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.galnozo.myusage.new_ui.viewmodel.AccountV3ViewModel 
          // remoteDataSource() builds a new RemoteDataSource on each call. Each view model
          // therefore gets its own data source, while the API clients inside it are the singleton
          // instances.
          return (T) new AccountV3ViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.contextModule), singletonComponent.remoteDataSource());

          case 1: // com.galnozo.myusage.new_ui.viewmodel.ActivateViewModel 
          return (T) new ActivateViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.contextModule), singletonComponent.remoteDataSource());

          case 2: // com.galnozo.myusage.new_ui.viewmodel.AlertsViewModel 
          // The push repository, session manager and sync state holder are singletons. This view
          // model therefore sees the same push state as the app's PushSyncManager and
          // PushViewModel.
          return (T) new AlertsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.contextModule), singletonComponent.remoteDataSource(), singletonComponent.pushRepositoryProvider.get(), singletonComponent.pushSessionManagerProvider.get(), singletonComponent.pushSyncStateHolderProvider.get());

          case 3: // com.galnozo.myusage.ui.v2hybrid.viewmodel.AlertsWebViewModel 
          // The web view models in cases 3, 4 and 8 have no constructor dependencies.
          return (T) new AlertsWebViewModel();

          case 4: // com.galnozo.myusage.ui.v2hybrid.viewmodel.HistoryWebViewModel 
          return (T) new HistoryWebViewModel();

          case 5: // com.galnozo.myusage.ui.v2hybrid.viewmodel.HomeWebViewModel 
          return (T) new HomeWebViewModel(singletonComponent.deviceRepositoryProvider.get());

          case 6: // com.galnozo.myusage.new_ui.viewmodel.OutageV3ViewModel 
          return (T) new OutageV3ViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.contextModule), singletonComponent.remoteDataSource());

          case 7: // com.galnozo.myusage.ui.v2hybrid.viewmodel.OutageViewModel 
          // The OutageApi reaches this view model twice: directly through outageV2ClientProvider,
          // and inside the RemoteDataSource that v2AccountRepository() builds. Because that
          // provider is cached, both are the same object.
          return (T) new OutageViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.contextModule), singletonComponent.v2AccountRepository(), singletonComponent.outageNetworkSourceProvider.get(), singletonComponent.outageV2ClientProvider.get(), singletonComponent.deviceRepositoryProvider.get());

          case 8: // com.galnozo.myusage.ui.v2hybrid.viewmodel.PaymentsWebViewModel 
          return (T) new PaymentsWebViewModel();

          case 9: // com.galnozo.myusage.ui.v2hybrid.viewmodel.PushViewModel 
          // All three SharedPreferences arguments have the same type. Which file each parameter
          // receives depends only on which provider field is used here, so a swapped argument
          // would still compile.
          return (T) new PushViewModel(singletonComponent.pushRepositoryProvider.get(), singletonComponent.deviceRepositoryProvider.get(), singletonComponent.notificationPreferenceStoreProvider.get(), singletonComponent.firebaseMessagingProvider.get(), singletonComponent.fcmTokenPreferencesProvider.get(), singletonComponent.remindLaterPreferencesProvider.get(), singletonComponent.neverShowPreferencesProvider.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.contextModule));

          case 10: // com.galnozo.myusage.new_ui.viewmodel.RegisteredPushViewModel 
          // Shares its NotificationPreferenceStore and PushRepository with PushViewModel and
          // AlertsViewModel, because both providers are DoubleCheck-wrapped.
          return (T) new RegisteredPushViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonComponent.contextModule), singletonComponent.pushRepositoryProvider.get(), singletonComponent.notificationPreferenceStoreProvider.get());

          case 11: // com.galnozo.myusage.ui.v2hybrid.viewmodel.SharedAccountViewModel 
          // Unlike the other cases, this one passes the application Context instead of the
          // Application. Its AccountSessionRepository is the same instance that LoginActivity
          // receives.
          return (T) new SharedAccountViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.contextModule), singletonComponent.accountV3RepoProvider.get(), singletonComponent.v2AccountRepository(), singletonComponent.sessionPreferencesProvider.get(), singletonComponent.authTokenPreferencesProvider.get(), singletonComponent.dataMappersProvider.get(), singletonComponent.accountSessionRepositoryProvider.get());

          // Reached only if an id outside 0 to 11 is passed to the constructor. The AssertionError
          // carries that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Lives for the retained scope of an activity and holds only the singleton component and one
   * cached ActivityRetainedLifecycle. It starts the activity builder chain.
   */
  private static final class ActivityRetainedCImpl extends MyUsageApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonComponent;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonComponent) {
      this.singletonComponent = singletonComponent;
      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // DoubleCheck makes the lifecycle a single object per retained component. Every
      // getActivityRetainedLifecycle() call on this component returns the same instance.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonComponent, activityRetainedCImpl, 0));
    }

    /**
     * Every activity component built here shares this retained component, and through it the same
     * retained lifecycle.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonComponent, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return activityRetainedLifecycleProvider.get();
    }

    /**
     * Has only case 0, the retained lifecycle. Any other id throws an AssertionError.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonComponent;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonComponent,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Holds only the singleton parent. It defines no inject methods, and the Service argument is not
   * stored.
   */
  private static final class ServiceCImpl extends MyUsageApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonComponent;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonComponent, Service serviceParam) {
      this.singletonComponent = singletonComponent;


    }
  }

  /**
   * App-wide component. Each provider field below is DoubleCheck-wrapped, so its object is built
   * on the first get() and reused afterwards. A few helper methods build new objects on every
   * call.
   */
  private static final class SingletonCImpl extends MyUsageApp_HiltComponents.SingletonC {
    private final ApplicationContextModule contextModule;

    private final FirebaseModule firebaseModule;

    private final NetworkModule networkModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Concurrent first calls to get() on these providers are serialised by DoubleCheck, so the
     * object is still built once.
     */
    private Provider<NotificationPreferenceStore> notificationPreferenceStoreProvider;

    private Provider<PushSessionManager> pushSessionManagerProvider;

    private Provider<ActivationApi> activateClientProvider;

    private Provider<GetAccountV3Api> getAccountV3ClientProvider;

    private Provider<OutageV3Api> outageV3ClientProvider;

    private Provider<PushRegisterApi> pushRegisterClientProvider;

    private Provider<AlertsApi> alertsClientProvider;

    private Provider<GetIntervalDataApi> intervalDataClientProvider;

    private Provider<GetPaymentsApi> getPaymentsClientProvider;

    private Provider<GetEBillDataApi> eBillDataClientProvider;

    private Provider<OutageApi> outageV2ClientProvider;

    private Provider<PushRepository> pushRepositoryProvider;

    private Provider<PushSyncStateHolder> pushSyncStateHolderProvider;

    private Provider<AccountSessionRepository> accountSessionRepositoryProvider;

    private Provider<DatabaseHelper> databaseHelperProvider;

    private Provider<DataMappers> dataMappersProvider;

    private Provider<DeviceRepository> deviceRepositoryProvider;

    private Provider<OutageNetworkSource> outageNetworkSourceProvider;

    private Provider<FirebaseMessaging> firebaseMessagingProvider;

    /**
     * Five fields share the SharedPreferences type. They are told apart only by name and by the
     * matching SwitchingProvider id: 19, 20, 21, 24 and 25.
     */
    private Provider<SharedPreferences> fcmTokenPreferencesProvider;

    private Provider<SharedPreferences> remindLaterPreferencesProvider;

    private Provider<SharedPreferences> neverShowPreferencesProvider;

    private Provider<AccountV3Repo> accountV3RepoProvider;

    private Provider<AccountV3Dao> accountV3DaoProvider;

    private Provider<SharedPreferences> sessionPreferencesProvider;

    private Provider<SharedPreferences> authTokenPreferencesProvider;

    /**
     * The modules are stored before initialize() runs. That order is needed because the providers
     * read contextModule, networkModule and firebaseModule from these fields when get() is called.
     */
    private SingletonCImpl(ApplicationContextModule contextModuleParam,
        FirebaseModule firebaseModuleParam, NetworkModule networkModuleParam) {
      this.contextModule = contextModuleParam;
      this.networkModule = networkModuleParam;
      this.firebaseModule = firebaseModuleParam;
      initialize(contextModuleParam, firebaseModuleParam, networkModuleParam);

    }

    /**
     * Builds a new RemoteDataSource on each call. Nine API clients come from cached providers, but
     * GetAccountApi is created with new here, so each data source gets its own instance.
     */
    private RemoteDataSource remoteDataSource() {
      return new RemoteDataSource(activateClientProvider.get(), getAccountV3ClientProvider.get(), new GetAccountApi(), outageV3ClientProvider.get(), pushRegisterClientProvider.get(), alertsClientProvider.get(), intervalDataClientProvider.get(), getPaymentsClientProvider.get(), eBillDataClientProvider.get(), outageV2ClientProvider.get());
    }

    /**
     * Not cached. It is called only from injectApp(), so the application receives one
     * PushSyncManager built from the singleton push state objects.
     */
    private PushSyncManager pushSyncManager() {
      return new PushSyncManager(notificationPreferenceStoreProvider.get(), pushSessionManagerProvider.get(), pushRepositoryProvider.get(), pushSyncStateHolderProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(contextModule));
    }

    /**
     * Not held in a provider field, so each call goes back to the module factory. It is reached
     * from registeredPushDao() and from case 23.
     */
    private AppDatabaseV3 appDatabase() {
      return DatabaseModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(contextModule));
    }

    /**
     * Public and uncached. Each call creates a new V2AccountSaver and a new RemoteDataSource but
     * reuses the singleton DatabaseHelper, DataMappers and DeviceRepository.
     */
    public V2AccountRepository v2AccountRepository() {
      return new V2AccountRepository(databaseHelperProvider.get(), dataMappersProvider.get(), new V2AccountSaver(), remoteDataSource(), deviceRepositoryProvider.get());
    }

    /**
     * Its only caller is case 2. Because pushRepositoryProvider is cached, this method runs at
     * most once per singleton component.
     */
    private RegisteredPushDao registeredPushDao() {
      return DatabaseModule_ProvideRegisteredPushDaoFactory.provideRegisteredPushDao(appDatabase());
    }

    /**
     * Delegates to injectApp(), which sets a PushSyncManager on the application instance.
     */
    @Override
    public void inject(MyUsageApp myUsageApp) {
      injectApp(myUsageApp);
    }

    /**
     * Ids do not follow assignment order: PushRepository (id 2) is assigned after ids 3 to 11, and
     * AccountV3Dao (id 23) before AccountV3Repo (id 22). This is harmless because no get() runs
     * during initialize(), and every field is set before the constructor returns.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule contextModuleParam,
        final FirebaseModule firebaseModuleParam, final NetworkModule networkModuleParam) {
      this.notificationPreferenceStoreProvider = DoubleCheck.provider(new SwitchingProvider<NotificationPreferenceStore>(singletonCImpl, 0));
      this.pushSessionManagerProvider = DoubleCheck.provider(new SwitchingProvider<PushSessionManager>(singletonCImpl, 1));
      this.activateClientProvider = DoubleCheck.provider(new SwitchingProvider<ActivationApi>(singletonCImpl, 3));
      this.getAccountV3ClientProvider = DoubleCheck.provider(new SwitchingProvider<GetAccountV3Api>(singletonCImpl, 4));
      this.outageV3ClientProvider = DoubleCheck.provider(new SwitchingProvider<OutageV3Api>(singletonCImpl, 5));
      this.pushRegisterClientProvider = DoubleCheck.provider(new SwitchingProvider<PushRegisterApi>(singletonCImpl, 6));
      this.alertsClientProvider = DoubleCheck.provider(new SwitchingProvider<AlertsApi>(singletonCImpl, 7));
      this.intervalDataClientProvider = DoubleCheck.provider(new SwitchingProvider<GetIntervalDataApi>(singletonCImpl, 8));
      this.getPaymentsClientProvider = DoubleCheck.provider(new SwitchingProvider<GetPaymentsApi>(singletonCImpl, 9));
      this.eBillDataClientProvider = DoubleCheck.provider(new SwitchingProvider<GetEBillDataApi>(singletonCImpl, 10));
      this.outageV2ClientProvider = DoubleCheck.provider(new SwitchingProvider<OutageApi>(singletonCImpl, 11));
      this.pushRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PushRepository>(singletonCImpl, 2));
      this.pushSyncStateHolderProvider = DoubleCheck.provider(new SwitchingProvider<PushSyncStateHolder>(singletonCImpl, 12));
      this.accountSessionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AccountSessionRepository>(singletonCImpl, 13));
      this.databaseHelperProvider = DoubleCheck.provider(new SwitchingProvider<DatabaseHelper>(singletonCImpl, 14));
      this.dataMappersProvider = DoubleCheck.provider(new SwitchingProvider<DataMappers>(singletonCImpl, 15));
      this.deviceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DeviceRepository>(singletonCImpl, 16));
      this.outageNetworkSourceProvider = DoubleCheck.provider(new SwitchingProvider<OutageNetworkSource>(singletonCImpl, 17));
      this.firebaseMessagingProvider = DoubleCheck.provider(new SwitchingProvider<FirebaseMessaging>(singletonCImpl, 18));
      this.fcmTokenPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonCImpl, 19));
      this.remindLaterPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonCImpl, 20));
      this.neverShowPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonCImpl, 21));
      this.accountV3DaoProvider = DoubleCheck.provider(new SwitchingProvider<AccountV3Dao>(singletonCImpl, 23));
      this.accountV3RepoProvider = DoubleCheck.provider(new SwitchingProvider<AccountV3Repo>(singletonCImpl, 22));
      this.sessionPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonCImpl, 24));
      this.authTokenPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonCImpl, 25));
    }

    /**
     * Passes a PushSyncManager built by pushSyncManager(). Its collaborators are the same
     * singletons that AlertsViewModel and the push view models use.
     */
    private MyUsageApp injectApp(MyUsageApp instance) {
      MyUsageApp_MembersInjector.injectPushSyncManager(instance, pushSyncManager());
      return instance;
    }

    /**
     * No value is supplied for this setting, so the returned set is always empty.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Exposes the cached AccountSessionRepository to callers that hold only the singleton
     * component.
     */
    @Override
    public AccountSessionRepository getAccountSessionRepository() {
      return accountSessionRepositoryProvider.get();
    }

    /**
     * Each call returns a new builder, and each retained component built from it shares this
     * singleton.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Maps ids 0 to 25 to the singleton bindings. Any dependency it needs is fetched through
     * singletonCImpl at call time, so that dependency is cached as well.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.galnozo.myusage.data.datastore.NotificationPreferenceStore 
          // Cases 0 and 1 construct their objects directly from the application Context that
          // ApplicationContextModule holds.
          return (T) new NotificationPreferenceStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule));

          case 1: // com.galnozo.myusage.domain.PushSessionManager 
          return (T) new PushSessionManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule));

          case 2: // com.galnozo.myusage.data.repository.PushRepository 
          // PushRepository gets its own RemoteDataSource and RegisteredPushDao, plus the cached
          // PushSessionManager and NotificationPreferenceStore. Requesting it therefore builds
          // those two cached objects first if they do not exist yet.
          return (T) new PushRepository(singletonCImpl.remoteDataSource(), singletonCImpl.pushSessionManagerProvider.get(), singletonCImpl.registeredPushDao(), singletonCImpl.notificationPreferenceStoreProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule));

          case 3: // com.galnozo.myusage.data.network.ActivationApi 
          // Cases 3 to 11 delegate to the NetworkModule instance that Builder.build() created.
          // Each client is built once, on its first use.
          return (T) NetworkModule_ProvideActivateClientFactory.provideActivateClient(singletonCImpl.networkModule);

          case 4: // com.galnozo.myusage.data.network.GetAccountV3Api 
          return (T) NetworkModule_ProvideGetAccountV3ClientFactory.provideGetAccountV3Client(singletonCImpl.networkModule);

          case 5: // com.galnozo.myusage.data.network.OutageV3Api 
          return (T) NetworkModule_ProvideOutageV3ClientFactory.provideOutageV3Client(singletonCImpl.networkModule);

          case 6: // com.galnozo.myusage.data.network.PushRegisterApi 
          return (T) NetworkModule_ProvidePushRegisterClientFactory.providePushRegisterClient(singletonCImpl.networkModule);

          case 7: // com.galnozo.myusage.data.network.AlertsApi 
          return (T) NetworkModule_ProvideAlertsClientFactory.provideAlertsClient(singletonCImpl.networkModule);

          case 8: // com.galnozo.myusage.data.network.GetIntervalDataApi 
          return (T) NetworkModule_ProvideGeIntervalDataClientFactory.provideGetIntervalDataClient(singletonCImpl.networkModule);

          case 9: // com.galnozo.myusage.data.network.GetPaymentsApi 
          return (T) NetworkModule_ProvideGetPaymentsClientFactory.provideGetPaymentsClient(singletonCImpl.networkModule);

          case 10: // com.galnozo.myusage.data.network.GetEBillDataApi 
          return (T) NetworkModule_ProvideGetEBillDataClientFactory.provideGetEBillDataClient(singletonCImpl.networkModule);

          case 11: // com.galnozo.myusage.data.network.OutageApi 
          return (T) NetworkModule_ProvideOutageV2ClientFactory.provideOutageV2Client(singletonCImpl.networkModule);

          case 12: // com.galnozo.myusage.domain.PushSyncStateHolder 
          // Cases 12, 13 and 17 take no arguments. Caching makes each of them one shared instance
          // for the whole component.
          return (T) new PushSyncStateHolder();

          case 13: // com.galnozo.myusage.ui.v2hybrid.data.repository.AccountSessionRepository 
          return (T) new AccountSessionRepository();

          case 14: // com.galnozo.myusage.orm.DatabaseHelper 
          // This DatabaseHelper is shared by DataMappers (case 15) and by every
          // V2AccountRepository that v2AccountRepository() builds.
          return (T) DatabaseModule_ProvideDatabaseHelperFactory.provideDatabaseHelper(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule));

          case 15: // com.galnozo.myusage.ui.v2hybrid.data.DataMappers 
          return (T) new DataMappers(singletonCImpl.databaseHelperProvider.get());

          case 16: // com.galnozo.myusage.data.repository.DeviceRepository 
          // Uses the application Context, so the repository does not hold any activity.
          return (T) new DeviceRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule));

          case 17: // com.galnozo.myusage.ui.v2hybrid.data.repository.OutageNetworkSource 
          return (T) new OutageNetworkSource();

          case 18: // com.google.firebase.messaging.FirebaseMessaging 
          // Delegates to the FirebaseModule that Builder.build() created.
          return (T) FirebaseModule_ProvideFirebaseMessagingFactory.provideFirebaseMessaging(singletonCImpl.firebaseModule);

          case 19: // android.content.SharedPreferences 
          // Cases 19, 20, 21, 24 and 25 each come from a different SharedPreferenceModule factory,
          // and all of them use the application Context.
          return (T) SharedPreferenceModule_ProvideFcmTokenSharedPreferencesFactory.provideFcmTokenSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule));

          case 20: // android.content.SharedPreferences 
          return (T) SharedPreferenceModule_ProvideRemindLaterSharedPreferencesFactory.provideRemindLaterSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule));

          case 21: // android.content.SharedPreferences 
          return (T) SharedPreferenceModule_ProvideNeverShowSharedPreferencesFactory.provideNeverShowSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule));

          case 22: // com.galnozo.myusage.models.db.AccountV3Repo 
          // The repository wraps the cached AccountV3Dao, so the first request for it also builds
          // the DAO, which comes from appDatabase() in case 23.
          return (T) DatabaseModule_ProvideAccountV3RepositoryFactory.provideAccountV3Repository(singletonCImpl.accountV3DaoProvider.get());

          case 23: // com.galnozo.myusage.models.dao.AccountV3Dao 
          return (T) DatabaseModule_ProvideAccountV3DaoFactory.provideAccountV3Dao(singletonCImpl.appDatabase());

          case 24: // android.content.SharedPreferences 
          return (T) SharedPreferenceModule_ProvideSessionSharedPreferencesFactory.provideSessionSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule));

          case 25: // android.content.SharedPreferences 
          return (T) SharedPreferenceModule_ProvideAuthTokenV2PrefsFactory.provideAuthTokenV2Prefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.contextModule));

          // Any id outside 0 to 25 throws an AssertionError that carries the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
