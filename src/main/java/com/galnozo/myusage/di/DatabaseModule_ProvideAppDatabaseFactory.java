/*
 * Builds the AppDatabaseV3 from a Context. get asks contextProvider for the context each time and
 * passes it to the static provideAppDatabase, which delegates to DatabaseModule.INSTANCE and
 * rejects a null result with Preconditions.checkNotNullFromProvides.
 */
package com.galnozo.myusage.di;

import android.content.Context;

import com.galnozo.myusage.models.db.AppDatabaseV3;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class DatabaseModule_ProvideAppDatabaseFactory implements Factory<AppDatabaseV3> {
  private Provider<Context> contextProvider;

  @Override
  public AppDatabaseV3 get() {
    return provideAppDatabase(contextProvider.get());
  }

  public static AppDatabaseV3 provideAppDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAppDatabase(context));
  }
}
