/*
 * Gson target for one sponsor: name, image path and size, link, location, and flags for active
 * state and showing on the home or exam screen. Boxed types leave absent keys null.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_Sponser {

    @SerializedName("Id")
    public Integer Id;

    @SerializedName("SponserName")
    public String SponserName;

    @SerializedName("ImagePath")
    public String ImagePath;

    @SerializedName("Url")
    public String Url;

    @SerializedName("Location")
    public String Location;

    @SerializedName("IsActive")
    public Boolean IsActive;

    @SerializedName("ShowOnHome")
    public Boolean ShowOnHome;

    @SerializedName("ShowOnExam")
    public Boolean ShowOnExam;

    @SerializedName("ImageHeight")
    public Integer ImageHeight;

    @SerializedName("ImageWidth")
    public Integer ImageWidth;

}
