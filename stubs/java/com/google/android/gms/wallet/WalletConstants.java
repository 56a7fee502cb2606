// Stand-in for play-services-wallet (com.google.android.gms.wallet): the environment constant the app uses.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;

    private WalletConstants() {
    }
}
