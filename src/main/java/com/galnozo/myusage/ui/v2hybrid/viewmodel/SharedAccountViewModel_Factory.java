/*
 * Assembles SharedAccountViewModel from seven dependencies: a Context, AccountV3Repo,
 * V2AccountRepository, two SharedPreferences instances, DataMappers and AccountSessionRepository.
 * The constructor, or create(), stores one Provider for each. get() resolves all seven in
 * parameter order and passes them to newInstance(), which constructs the view model. Each get()
 * call yields a new view model, while sharing of the dependencies is decided by the providers' own
 * bindings.
 */
package com.galnozo.myusage.ui.v2hybrid.viewmodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnozo.myusage.models.db.AccountV3Repo;
import com.galnozo.myusage.ui.v2hybrid.data.DataMappers;
import com.galnozo.myusage.ui.v2hybrid.data.repository.AccountSessionRepository;
import com.galnozo.myusage.ui.v2hybrid.data.repository.V2AccountRepository;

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
public final class SharedAccountViewModel_Factory implements Factory<SharedAccountViewModel> {
  private Provider<Context> contextProvider;

  private Provider<AccountV3Repo> accountV3RepoProvider;

  private Provider<V2AccountRepository> v2AccountRepositoryProvider;

  // Two providers share the SharedPreferences type, so only position separates them:
  // sharedPreferencesProvider feeds the fourth constructor argument and
  // secondSharedPreferencesProvider the fifth.
  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<SharedPreferences> secondSharedPreferencesProvider;

  private Provider<DataMappers> dataMappersProvider;

  private Provider<AccountSessionRepository> accountSessionRepositoryProvider;

  // Swapping the two SharedPreferences providers, here or in create(), compiles without error but
  // gives the view model the stores in reversed roles.
  public SharedAccountViewModel_Factory(Provider<Context> contextProvider,
      Provider<AccountV3Repo> accountV3RepoProvider,
      Provider<V2AccountRepository> v2AccountRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SharedPreferences> secondSharedPreferencesProvider,
      Provider<DataMappers> dataMappersProvider,
      Provider<AccountSessionRepository> accountSessionRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.accountV3RepoProvider = accountV3RepoProvider;
    this.v2AccountRepositoryProvider = v2AccountRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.secondSharedPreferencesProvider = secondSharedPreferencesProvider;
    this.dataMappersProvider = dataMappersProvider;
    this.accountSessionRepositoryProvider = accountSessionRepositoryProvider;
  }

  public static SharedAccountViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AccountV3Repo> accountV3RepoProvider,
      Provider<V2AccountRepository> v2AccountRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SharedPreferences> secondSharedPreferencesProvider,
      Provider<DataMappers> dataMappersProvider,
      Provider<AccountSessionRepository> accountSessionRepositoryProvider) {
    return new SharedAccountViewModel_Factory(contextProvider, accountV3RepoProvider, v2AccountRepositoryProvider, sharedPreferencesProvider, secondSharedPreferencesProvider, dataMappersProvider, accountSessionRepositoryProvider);
  }

  @Override
  public SharedAccountViewModel get() {
    // Seven provider lookups happen per call, evaluated left to right. A provider that returns a
    // new instance each time yields dependencies not shared with earlier view models.
    return newInstance(contextProvider.get(), accountV3RepoProvider.get(), v2AccountRepositoryProvider.get(), sharedPreferencesProvider.get(), secondSharedPreferencesProvider.get(), dataMappersProvider.get(), accountSessionRepositoryProvider.get());
  }

  // Parameter order mirrors the SharedAccountViewModel constructor. Direct callers must keep the
  // two SharedPreferences values in the same positions, since the compiler cannot tell them apart.
  public static SharedAccountViewModel newInstance(Context context,
      AccountV3Repo accountV3Repo, V2AccountRepository v2AccountRepository,
      SharedPreferences sharedPreferences, SharedPreferences secondSharedPreferences,
      DataMappers dataMappers, AccountSessionRepository accountSessionRepository) {
    return new SharedAccountViewModel(context, accountV3Repo, v2AccountRepository, sharedPreferences, secondSharedPreferences, dataMappers, accountSessionRepository);
  }
}
