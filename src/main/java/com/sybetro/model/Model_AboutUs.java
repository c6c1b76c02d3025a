/*
 * Gson target for the about-us block, carrying the about text, work policy, privacy policy and
 * app-use instructions as public string fields.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_AboutUs {

    @SerializedName("id")
    public int id;

    @SerializedName("AboutusName")
    public String AboutusName;

    @SerializedName("WorkPolicy")
    public String WorkPolicy;

    @SerializedName("PrivacyPolicy")
    public String PrivacyPolicy;

    @SerializedName("Appuseinstruction")
    public String Appuseinstruction;
}
