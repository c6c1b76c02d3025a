/*
 * Gson target for one pad log entry, holding the pad, session, entry date, sync flag, type, result
 * and learning method, each as text except the id.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_PadLog {

    @SerializedName("id")
    public int id;

    @SerializedName("PadId")
    public String PadId;

    @SerializedName("Session")
    public String Session;

    @SerializedName("EntryDate")
    public String EntryDate;

    @SerializedName("IsSync")
    public String IsSync;

    @SerializedName("Type")
    public String Type;

    @SerializedName("Result")
    public String Result;

    @SerializedName("LearningMethodID")
    public String LearningMethodID;

}
