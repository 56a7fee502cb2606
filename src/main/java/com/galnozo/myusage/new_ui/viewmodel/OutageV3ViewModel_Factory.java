/*
 * Supplies OutageV3ViewModel objects to Dagger: the constructor stores a Provider for the
 * Application and one for RemoteDataSource, get() pulls one value from each and hands both to
 * newInstance, and newInstance calls the view model constructor directly; create is a static
 * shortcut for the constructor.
 */
package com.galnozo.myusage.new_ui.viewmodel;

import android.app.Application;

import com.galnozo.myusage.data.network.RemoteDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class OutageV3ViewModel_Factory implements Factory<OutageV3ViewModel> {
  private Provider<Application> applicationProvider;

  private Provider<RemoteDataSource> remoteDataSourceProvider;

  public OutageV3ViewModel_Factory(Provider<Application> applicationProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider) {
    this.applicationProvider = applicationProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
  }

  public static OutageV3ViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider) {
    return new OutageV3ViewModel_Factory(applicationProvider, remoteDataSourceProvider);
  }

  @Override
  public OutageV3ViewModel get() {
    // Both providers are asked again on every get(), so this factory caches nothing; whether the
    // same Application or RemoteDataSource comes back depends only on the providers passed in.
    return newInstance(applicationProvider.get(), remoteDataSourceProvider.get());
  }

  public static OutageV3ViewModel newInstance(Application application,
      RemoteDataSource remoteDataSource) {
    // Argument order matches the OutageV3ViewModel constructor, so a change to that constructor
    // means changing this call, get() and the fields together.
    return new OutageV3ViewModel(application, remoteDataSource);
  }
}
