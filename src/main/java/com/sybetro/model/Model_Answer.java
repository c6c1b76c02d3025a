/*
 * Gson target for one answer option: left, centre and right texts, the correct and user answers,
 * and a deletion flag, all strings.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_Answer {

    @SerializedName("Id")
    public String Id;

    @SerializedName("AnswerID")
    public String AnswerID;

    @SerializedName("RightAns")
    public String RightAns;

    @SerializedName("LeftAns")
    public String LeftAns;

    @SerializedName("CenterAns")
    public String CenterAns;

    @SerializedName("CorrectAns")
    public String CorrectAns;

    @SerializedName("UserAnswer")
    public String UserAnswer;

    @SerializedName("IsDeleted")
    public String IsDeleted;

    /**
     * Unannotated, so Gson keys it by its own name.
     */
    public String JodkaNumber;

}
