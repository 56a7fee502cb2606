/*
 * Tells Hilt how to build the local storage objects for the singleton component. Requests resolve
 * through a chain: AccountV3Repo needs AccountV3Dao, and that DAO is taken from the AppDatabaseV3
 * that getDatabase returns for the application context. DatabaseHelper is built on its own from
 * the same context and is not part of that chain.
 */
package com.galnozo.myusage.di

import android.content.Context
import com.galnozo.myusage.models.dao.AccountV3Dao
import com.galnozo.myusage.models.dao.RegisteredPushDao
import com.galnozo.myusage.models.db.AccountV3Repo
import com.galnozo.myusage.models.db.AppDatabaseV3
import com.galnozo.myusage.orm.DatabaseHelper
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * Module providing database-related dependencies
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Provides AppDatabaseV3 instance
     */
    @Provides
    fun provideAppDatabase(
        @ApplicationContext context: Context
    ): AppDatabaseV3 {
        // No method here has a scope annotation, so Hilt calls this on every injection; whether
        // callers share one database depends entirely on what getDatabase returns.
        return AppDatabaseV3.getDatabase(context)
    }

    /**
     * Provides DatabaseHelper instance
     */
    @Provides
    fun provideDatabaseHelper(
        @ApplicationContext context: Context
    ): DatabaseHelper {
        return DatabaseHelper.getInstance(context)
    }

    /**
     * Provides AccountV3Dao
     */
    @Provides
    fun provideAccountV3Dao(
        appDatabase: AppDatabaseV3
    ): AccountV3Dao {
        return appDatabase.accountV3Dao()
    }

    /**
     * Provides RegisteredPushDao
     */
    @Provides
    fun provideRegisteredPushDao(
        database: AppDatabaseV3
    ): RegisteredPushDao {
        return database.registeredPushDao()
    }

    /**
     * Provides AccountV3Repo
     */
    @Provides
    fun provideAccountV3Repo(
        accountV3Dao: AccountV3Dao
    ): AccountV3Repo {
        // A new repository object is built for each injection, but each one wraps a DAO taken from
        // the database above.
        return AccountV3Repo(accountV3Dao)
    }
}
