/*
 * Gson target for one exam question with its id, text, type and answer options.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_Question {

    @SerializedName("QuestionId")
    public String QuestionId;

    @SerializedName("QuestionName")
    public String QuestionName;

    @SerializedName("QuestionType")
    public String QuestionType;

    @SerializedName("QuestionTypeId")
    public String QuestionTypeId;

    /**
     * Starts empty, so a missing Answer key yields no null.
     */
    @SerializedName("Answer")
    public ArrayList<Model_Answer> mListAnswer = new ArrayList<>();
}
