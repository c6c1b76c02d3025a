/*
 * Holds one exam result as Gson maps it from JSON, with private fields bound to capitalised keys
 * such as ScoreCount and read or replaced through paired getters and setters. Every numeric field
 * is a boxed type, so a key absent from the response leaves it null rather than zero, and callers
 * that unbox it must check first.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class ModelExamResultResponse {
    /**
     * Percentage arrives as a JSON number and is kept as a Double; nothing here computes it from
     * the counts.
     */
    @SerializedName("Percentage")
    private Double percentage;

    @SerializedName("Question")
    private String question;

    @SerializedName("ScoreCount")
    private Integer scoreCount;

    @SerializedName("QuestionCount")
    private Integer questionCount;

    @SerializedName("TotalScoreCount")
    private Integer totalScoreCount;

    @SerializedName("TotalQuestionCount")
    private Integer totalQuestionCount;

    /**
     * ExamTime is held as raw text; no date parsing happens in this class.
     */
    @SerializedName("ExamTime")
    private String examTime;

    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public Integer getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(Integer scoreCount) {
        this.scoreCount = scoreCount;
    }

    public Integer getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(Integer questionCount) {
        this.questionCount = questionCount;
    }

    public Integer getTotalScoreCount() {
        return totalScoreCount;
    }

    public void setTotalScoreCount(Integer totalScoreCount) {
        this.totalScoreCount = totalScoreCount;
    }

    public Integer getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(Integer totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    public String getExamTime() {
        return examTime;
    }

    public void setExamTime(String examTime) {
        this.examTime = examTime;
    }
}
