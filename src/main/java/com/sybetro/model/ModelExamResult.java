/*
 * Gson fills this from the exam-score reply by the "Result" key. When that key is absent, the
 * initialised empty list stays, so getResult still returns a list.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetExamScore response: one ModelExamResultResponse per question type, each carrying the
 * exam's totals. Gson fills the list by its SerializedName key.
 */
public class ModelExamResult {

    @SerializedName("Result")
    private List<ModelExamResultResponse> result = new ArrayList<>();

    public List<ModelExamResultResponse> getResult() {
        return result;
    }
}
