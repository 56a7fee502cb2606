// Stand-in for play-services-wallet (com.google.android.gms.wallet): there is no payment service here, so every
// payment request fails as cancelled (the user is never charged) unless a test has set an answer.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    private static PaymentData testPaymentData;

    private final Wallet.WalletOptions options;

    PaymentsClient(Wallet.WalletOptions options) {
        this.options = options;
    }

    /** For tests only: the payment data the next requests answer with; null (the default) answers unpaid. */
    public static void setTestPaymentData(PaymentData paymentData) {
        testPaymentData = paymentData;
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (testPaymentData != null) {
            return Tasks.forResult(testPaymentData);
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
    }
}
