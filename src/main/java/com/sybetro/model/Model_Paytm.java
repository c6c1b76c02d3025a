/*
 * Gson target for the payment block: gateway settings such as merchant id, channel, website,
 * callback and checksum URLs, the order and customer details, and transaction response fields like
 * status, amount, bank and codes.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_Paytm {

    @SerializedName("ChannelID")
    public String ChannelID;

    @SerializedName("CustId")
    public String CustId;

    @SerializedName("IndustryTypeId")
    public String IndustryTypeId;

    @SerializedName("Mid")
    public String Mid;

    @SerializedName("MerchantKey")
    public String MerchantKey;

    @SerializedName("OrderId")
    public String OrderId;

    /**
     * This and several later fields are package-private rather than public; Gson fills them by
     * reflection all the same, but code outside com.sybetro.model cannot read them.
     */
    @SerializedName("PaytmUrl")
    String PaytmUrl;

    @SerializedName("ReturnUrl")
    public String ReturnUrl;

    @SerializedName("Website")
    public String Website;

    @SerializedName("Email")
    public String Email;

    @SerializedName("MobileNo")
    public String MobileNo;

    @SerializedName("Status")
    String Status;

    @SerializedName("GetwayName")
    String GetwayName;

    @SerializedName("BankName")
    String BankName;

    @SerializedName("PaymentMode")
    String PaymentMode;

    @SerializedName("RespMsg")
    String RespMsg;

    @SerializedName("TxnAmount")
    String TxnAmount;

    @SerializedName("TxnType")
    String TxnType;

    @SerializedName("RefundAmt")
    String RefundAmt;

    @SerializedName("RespCode")
    String RespCode;

    @SerializedName("TxnDate")
    String TxnDate;

    @SerializedName("Currency")
    String Currency;

    @SerializedName("TxnId")
    String TxnId;

    @SerializedName("BanktxnId")
    String BanktxnId;

    /**
     * Amount is separate from TxnAmount; both are kept as strings with no numeric parsing here.
     */
    @SerializedName("Amount")
    public String Amount;

    @SerializedName("PaytmChecksumUrl")
    public String PaytmChecksumUrl;

    @SerializedName("PaytmVerifyChecksumUrl")
    public String PaytmVerifyChecksumUrl;

    @SerializedName("Theme")
    public String Theme;

    @SerializedName("RequestType")
    public String RequestType;

}
