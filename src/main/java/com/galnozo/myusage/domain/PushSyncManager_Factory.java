/*
 * Dagger factory that assembles a PushSyncManager from five dependencies, each held as a provider.
 * The providers are stored at construction, either directly or through create, and are resolved
 * only when get runs, so dependencies are looked up at each request rather than up front.
 */
package com.galnozo.myusage.domain;

import android.content.Context;

import com.galnozo.myusage.data.datastore.NotificationPreferenceStore;
import com.galnozo.myusage.data.repository.PushRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PushSyncManager_Factory implements Factory<PushSyncManager> {
  private Provider<NotificationPreferenceStore> storeProvider;

  private Provider<PushSessionManager> sessionManagerProvider;

  private Provider<PushRepository> repositoryProvider;

  private Provider<PushSyncStateHolder> stateHolderProvider;

  private Provider<Context> contextProvider;

  // Only stores the providers; none of them is resolved until get is called.
  public PushSyncManager_Factory(Provider<NotificationPreferenceStore> storeProvider,
      Provider<PushSessionManager> sessionManagerProvider,
      Provider<PushRepository> repositoryProvider,
      Provider<PushSyncStateHolder> stateHolderProvider, Provider<Context> contextProvider) {
    this.storeProvider = storeProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.stateHolderProvider = stateHolderProvider;
    this.contextProvider = contextProvider;
  }

  public static PushSyncManager_Factory create(
      Provider<NotificationPreferenceStore> storeProvider,
      Provider<PushSessionManager> sessionManagerProvider,
      Provider<PushRepository> repositoryProvider,
      Provider<PushSyncStateHolder> stateHolderProvider, Provider<Context> contextProvider) {
    return new PushSyncManager_Factory(storeProvider, sessionManagerProvider, repositoryProvider, stateHolderProvider, contextProvider);
  }

  @Override
  public PushSyncManager get() {
    // Resolves each provider in argument order on every call and hands the results to newInstance,
    // so each call yields a new PushSyncManager; whether the dependencies themselves are shared
    // depends on how their own providers are scoped.
    return newInstance(storeProvider.get(), sessionManagerProvider.get(), repositoryProvider.get(), stateHolderProvider.get(), contextProvider.get());
  }

  // Builds the manager directly from ready instances for callers that already hold the
  // dependencies; the argument order must match the PushSyncManager constructor.
  public static PushSyncManager newInstance(NotificationPreferenceStore store,
      PushSessionManager sessionManager, PushRepository repository,
      PushSyncStateHolder stateHolder, Context context) {
    return new PushSyncManager(store, sessionManager, repository, stateHolder, context);
  }
}
