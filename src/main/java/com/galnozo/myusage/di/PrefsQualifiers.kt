package com.galnozo.myusage.di

import javax.inject.Qualifier

@Qualifier
annotation class NeverShowPrefs

@Qualifier
annotation class RemindLaterPrefs

@Qualifier
annotation class SessionPrefs

@Qualifier
annotation class FcmTokenPrefs

@Qualifier
annotation class AuthTokenPrefs
