/*
 * Stand-in for com.paytm.pgsdk.PaytmPaymentTransactionCallback (the Paytm payment gateway SDK),
 * which is not served here. The callbacks the app implements.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    void someUIErrorOccurred(String message);

    void onTransactionSuccess(Bundle response);

    void onTransactionFailure(String message, Bundle response);

    void networkNotAvailable();

    void clientAuthenticationFailed(String message);

    void onErrorLoadingWebPage(int errorCode, String description, String failingUrl);

    void onBackPressedCancelTransaction();
}
