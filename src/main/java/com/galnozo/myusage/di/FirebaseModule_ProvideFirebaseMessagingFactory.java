/*
 * Supplies FirebaseMessaging from the FirebaseModule instance held in the module field rather than
 * a singleton. get forwards that instance to provideFirebaseMessaging, whose null result is
 * rejected by Preconditions.checkNotNullFromProvides; the static method accepts any FirebaseModule
 * passed to it.
 */
package com.galnozo.myusage.di;

import com.google.firebase.messaging.FirebaseMessaging;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class FirebaseModule_ProvideFirebaseMessagingFactory implements Factory<FirebaseMessaging> {
  private FirebaseModule module;

  @Override
  public FirebaseMessaging get() {
    return provideFirebaseMessaging(module);
  }

  public static FirebaseMessaging provideFirebaseMessaging(FirebaseModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideFirebaseMessaging());
  }
}
