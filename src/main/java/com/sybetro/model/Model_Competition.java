/*
 * Gson target for one competition entry, naming its sutra range, level and schedule. Identifiers,
 * names and date-times are strings, while flags, scores, type and time limit are typed Object, so
 * Gson fills them with whatever JSON shape arrives.
 */
package com.sybetro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Model_Competition {

    @Expose
    @SerializedName("ActiveDateTime")
    public String ActiveDateTime;
    @Expose
    @SerializedName("CompetitionId")
    public String CompetitionId;
    @Expose
    @SerializedName("CompetitionName")
    public String CompetitionName;
    /**
     * As an Object, a JSON number becomes a Double, text a String, true or false a Boolean, an
     * object a map and an array a list; callers must check the runtime type before casting.
     */
    @Expose
    @SerializedName("CompetitionType")
    public Object CompetitionType;
    @Expose
    @SerializedName("EndDateTime")
    public String EndDateTime;
    @Expose
    @SerializedName("ExamScore")
    public Object ExamScore;
    @Expose
    @SerializedName("FromSutraId")
    public String FromSutraId;
    @Expose
    @SerializedName("FromSutraName")
    public String FromSutraName;
    @Expose
    @SerializedName("IsActive")
    public Object IsActive;
    @Expose
    @SerializedName("IsAllCriteriaMatch")
    public Object IsAllCriteriaMatch;
    @Expose
    @SerializedName("IsAllowStart")
    public Object IsAllowStart;
    @Expose
    @SerializedName("IsStarted")
    public Object IsStarted;
    @Expose
    @SerializedName("LevelId")
    public String LevelId;
    @Expose
    @SerializedName("LevelName")
    public String LevelName;
    @Expose
    @SerializedName("QuestionList")
    public Object QuestionList;
    @Expose
    @SerializedName("StartDateTime")
    public String StartDateTime;
    @Expose
    @SerializedName("TimeLimit")
    public Object TimeLimit;
    @Expose
    @SerializedName("ToSutraId")
    public String ToSutraId;
    @Expose
    @SerializedName("ToSutraName")
    public String ToSutraName;
    @Expose
    @SerializedName("TypeId")
    public Object TypeId;

}
