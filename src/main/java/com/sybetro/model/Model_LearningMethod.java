/*
 * Gson target for one learning method with its id, name, repeat counter and selection flag;
 * toString yields only the name.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_LearningMethod {

    @SerializedName("id")
    public int id;

    @SerializedName("LearningMethodID")
    public String LearningMethodID;

    @SerializedName("LearningMethodName")
    public String LearningMethodName;

    @SerializedName("RepeartCounter")
    public String RepeartCounter;

    @SerializedName("IsSelected")
    public String IsSelected;

    @Override
    public String toString() {
        return LearningMethodName;

    }
}
