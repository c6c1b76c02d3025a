/*
 * Gson target for one sutra with level, type, sequence, completion flag and names in English,
 * Gujarati and Hindi.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_Sutra {

    @SerializedName("id")
    public int id;

    @SerializedName("SutraName")
    public String SutraName;

    @SerializedName("SutraId")
    public String SutraId;

    @SerializedName("TypeId")
    public String TypeId;

    @SerializedName("Type")
    public String Type;

    @SerializedName("LevelId")
    public String LevelId;

    @SerializedName("Seqno")
    public String Seqno;

    @SerializedName("CompleteFlag")
    public String CompleteFlag;

    @SerializedName("IsSutra")
    public String IsSutra;

    @SerializedName("NameEng")
    public String NameEng;

    @SerializedName("NameGuj")
    public String NameGuj;

    @SerializedName("NameHin")
    public String NameHin;

    /**
     * Unannotated, so Gson maps it under its own name, separate from CompleteFlag.
     */
    public String localCompleteFlag;

    /**
     * Also unannotated, so its JSON key is mListGatha rather than Gatha; it starts empty.
     */
    public ArrayList<Model_Gatha> mListGatha = new ArrayList<>();
}
