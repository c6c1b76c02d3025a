/*
 * Gson target for one gatha, with its sutra link, sequence number, completion flag, meaning text
 * in English, Gujarati and Hindi plus an image, and its pads.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_Gatha {

    @SerializedName("id")
    public int id;

    @SerializedName("GathaId")
    public String GathaId;

    @SerializedName("Name")
    public String Name;

    @SerializedName("CompleteFlag")
    public String CompleteFlag;

    @SerializedName("Seqno")
    public String Seqno;

    @SerializedName("SutraId")
    public String SutraId;

    @SerializedName("ArthTextEng")
    public String ArthTextEng;

    @SerializedName("ArthTextGuj")
    public String ArthTextGuj;

    @SerializedName("ArthTextHindi")
    public String ArthTextHindi;

    @SerializedName("ArthImage")
    public String ArthImage;

    /**
     * Unannotated, so Gson maps it under the key localCompleteFlag; it is a separate field from
     * CompleteFlag.
     */
    public String localCompleteFlag;

    @SerializedName("Pad")
    public ArrayList<Model_Pad> mListPad = new ArrayList<>();
}
