/*
 * Stand-in for com.paytm.pgsdk.PaytmMerchant (the Paytm payment gateway SDK), which is not served
 * here. Holds the checksum addresses the app gives; nothing calls them.
 */
package com.paytm.pgsdk;

public class PaytmMerchant {

    final String checksumGenerationUrl;
    final String checksumVerificationUrl;

    /**
     * Only stores these; the SDK requests checksums from them.
     */
    public PaytmMerchant(String checksumGenerationUrl, String checksumVerificationUrl) {
        this.checksumGenerationUrl = checksumGenerationUrl;
        this.checksumVerificationUrl = checksumVerificationUrl;
    }
}
