/*
 * Stand-in for com.paytm.pgsdk.PaytmPGService (the Paytm payment gateway SDK), which is not served
 * here. No payment can be made: every transaction fails through the callback the app passes, unless
 * a test has called approveNextTransaction first. Factory name b() as the app calls it.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

public class PaytmPGService {

    private static Bundle approvedResponse;

    private PaytmOrder order;

    public static PaytmPGService b() {
        return new PaytmPGService();
    }

    /**
     * The third argument stands for the SDK's client certificate; the app passes null.
     */
    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object certificate) {
        // Merchant and certificate are dropped here; the SDK keeps them.
        this.order = order;
    }

    /**
     * Reports through the callback at once, where the SDK opens its payment page.
     */
    public void startPaymentTransaction(Context context, boolean hideHeader,
            boolean sendAllChecksumResponseParamsToPG, PaytmPaymentTransactionCallback callback) {
        Bundle response = approvedResponse;
        approvedResponse = null;
        if (response != null) {
            response.putString("ORDERID", order.params.get("ORDER_ID"));
            response.putString("MID", order.params.get("MID"));
            response.putString("TXNAMOUNT", order.params.get("TXN_AMOUNT"));
            callback.onTransactionSuccess(response);
            return;
        }
        Bundle failure = new Bundle();
        failure.putString("STATUS", "TXN_FAILURE");
        failure.putString("ORDERID", order.params.get("ORDER_ID"));
        failure.putString("RESPMSG", "No payment can be made here");
        callback.onTransactionFailure("No payment can be made here", failure);
    }

    /**
     * For a test only: the next transaction succeeds and reports this response, with the order's
     * ORDERID, MID and TXNAMOUNT as the gateway echoes them.
     */
    public static void approveNextTransaction(Bundle response) {
        approvedResponse = response;
    }
}
