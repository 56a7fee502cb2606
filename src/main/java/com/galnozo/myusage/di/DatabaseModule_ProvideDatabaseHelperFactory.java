/*
 * Supplies a DatabaseHelper built from a Context. get pulls the context from contextProvider on
 * each call and forwards it to provideDatabaseHelper, which calls DatabaseModule.INSTANCE and
 * fails through Preconditions.checkNotNullFromProvides when the module returns null.
 */
package com.galnozo.myusage.di;

import android.content.Context;

import com.galnozo.myusage.orm.DatabaseHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class DatabaseModule_ProvideDatabaseHelperFactory implements Factory<DatabaseHelper> {
  private Provider<Context> contextProvider;

  @Override
  public DatabaseHelper get() {
    return provideDatabaseHelper(contextProvider.get());
  }

  public static DatabaseHelper provideDatabaseHelper(Context context) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDatabaseHelper(context));
  }
}
