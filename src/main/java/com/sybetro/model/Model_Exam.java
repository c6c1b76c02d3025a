/*
 * Gson target for one exam: identity, type, time limit, score, schedule, top scorer and its
 * questions, with TotalPage the only int.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_Exam {

    @SerializedName("ExamId")
    public String ExamId;

    @SerializedName("ExamName")
    public String ExamName;

    @SerializedName("ExamFullName")
    public String ExamFullName;

    @SerializedName("TimeLimit")
    public String TimeLimit;

    @SerializedName("ExamScore")
    public String ExamScore;

    @SerializedName("ExamType")
    public String ExamType;

    @SerializedName("ExamTypeId")
    public String ExamTypeId;

    @SerializedName("StartTime")
    public String StartTime;

    @SerializedName("EndTime")
    public String EndTime;

    /**
     * A primitive int, so a missing key leaves 0.
     */
    @SerializedName("TotalPage")
    public int TotalPage;

    @SerializedName("TopScore")
    public String TopScore;

    @SerializedName("TopScorer")
    public String TopScorer;

    /**
     * Starts empty, so an exam without a QuestionList key still yields a list to iterate.
     */
    @SerializedName("QuestionList")
    public ArrayList<Model_Question> mListQuestion = new ArrayList<>();
}
