/*
 * Stand-in for com.paytm.pgsdk.PaytmOrder (the Paytm payment gateway SDK), which is not served
 * here. Holds the order parameters the app gives.
 */
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {

    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = params;
    }
}
