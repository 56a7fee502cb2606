package com.galnozo.myusage;

public final class BuildConfig {
}
