/*
 * Gson target for one pad: audio file, texts in Gujarati, English and Hindi plus a GoogleText,
 * meanings and image, sequence, owning gatha, accuracy ratio and completion flag.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_Pad {

    @SerializedName("id")
    public int id;

    @SerializedName("PadId")
    public String PadId;

    @SerializedName("Name")
    public String Name;

    @SerializedName("Audiofile")
    public String Audiofile;

    @SerializedName("GujaratiText")
    public String GujaratiText;

    @SerializedName("GoogleText")
    public String GoogleText;

    @SerializedName("Seqno")
    public String Seqno;

    @SerializedName("GathaId")
    public String GathaId;

    @SerializedName("Accuracyratio")
    public String Accuracyratio;

    @SerializedName("EnglishText")
    public String EnglishText;

    @SerializedName("HindiText")
    public String HindiText;

    @SerializedName("CompleteFlag")
    public String CompleteFlag;

    @SerializedName("ArthTextEng")
    public String ArthTextEng;

    @SerializedName("ArthTextGuj")
    public String ArthTextGuj;

    @SerializedName("ArthTextHindi")
    public String ArthTextHindi;

    @SerializedName("ArthImage")
    public String ArthImage;

    /**
     * Unannotated, so Gson keys it by name; it starts as an empty string rather than null.
     */
    public String GathaName = "";

    /**
     * Result also has no annotation and starts null.
     */
    public String Result;
}
