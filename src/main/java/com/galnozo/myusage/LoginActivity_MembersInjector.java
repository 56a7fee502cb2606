/*
 * Writes the AccountSessionRepository into LoginActivity's sessionRepository field by plain
 * assignment, so that field has to stay non-private and visible within this package.
 */
package com.galnozo.myusage;

import com.galnozo.myusage.ui.v2hybrid.data.repository.AccountSessionRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class LoginActivity_MembersInjector {
    public static void injectSessionRepository(LoginActivity loginActivity, AccountSessionRepository sessionRepository) {
        loginActivity.sessionRepository = sessionRepository;
    }
}
