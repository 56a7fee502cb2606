/*
 * Supplies ActivateViewModel objects to Dagger: the constructor stores Providers for the
 * Application and RemoteDataSource, get() takes one value from each and passes them to
 * newInstance, which calls the view model constructor directly.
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
public final class ActivateViewModel_Factory implements Factory<ActivateViewModel> {
  private Provider<Application> applicationProvider;

  private Provider<RemoteDataSource> remoteDataSourceProvider;

  public ActivateViewModel_Factory(Provider<Application> applicationProvider,
      Provider<RemoteDataSource> remoteDataSourceProvider) {
    this.applicationProvider = applicationProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
  }

  @Override
  public ActivateViewModel get() {
    // Dependencies are read from the providers at call time, not at construction, so each get()
    // returns a new ActivateViewModel built from whatever the providers give back then.
    return newInstance(applicationProvider.get(), remoteDataSourceProvider.get());
  }

  public static ActivateViewModel newInstance(Application application,
      RemoteDataSource remoteDataSource) {
    return new ActivateViewModel(application, remoteDataSource);
  }
}
