/*
 * Top-level Gson target for a server response: a status and error text, then optional sections for
 * login data, levels, sutras, gathas, learning methods, languages, exams, payment settings,
 * sponsors, competitions and the notice board. Every list and nested object starts non-null, so a
 * response carrying only some sections leaves the rest empty instead of null.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_Main {

    @SerializedName("Status")
    public String Status;

    /**
     * The JSON key is Errortext with a lower-case t, unlike the field name.
     */
    @SerializedName("Errortext")
    public String ErrorText;

    @SerializedName("LoginData")
    public Model_UserInfo modelUserInfo = new Model_UserInfo();

    @SerializedName("Levels")
    public ArrayList<Model_Levels> aryListLevels = new ArrayList<>();

    @SerializedName("Sutra")
    public ArrayList<Model_Sutra> aryListSutra = new ArrayList<>();

    @SerializedName("Gatha")
    public ArrayList<Model_Gatha> aryListGatha = new ArrayList<>();

    @SerializedName("LearningMethod")
    public ArrayList<Model_LearningMethod> aryListLearningMethod = new ArrayList<>();

    @SerializedName("Language")
    public ArrayList<Model_Language> aryListLanguage = new ArrayList<>();

    @SerializedName("TotalPage")
    public int TotalPage;

    @SerializedName("NoofFreeDays")
    public int NoofFreeDays;

    @SerializedName("Exam")
    public ArrayList<Model_Exam> mListExam = new ArrayList<>();

    @SerializedName("Paytm")
    public Model_Paytm modelPaytm = new Model_Paytm();

    @SerializedName("Sponser")
    public ArrayList<Model_Sponser> mListSponser = new ArrayList<>();

    @SerializedName("Competition")
    public ArrayList<Model_Competition> mListCompetition = new ArrayList<>();

    @SerializedName("Noticeboard")
    public Model_Noticeboard model_noticeboard = new Model_Noticeboard();
}
