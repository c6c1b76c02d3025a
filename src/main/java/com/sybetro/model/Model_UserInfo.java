/*
 * Gson target for the user profile carried as LoginData: contact details, birth date, country,
 * education, language and learning preferences, profile picture, password, payment value, parent
 * mobile, and a nested about-us block.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_UserInfo {

    @SerializedName("id")
    public int id;

    /**
     * Strings default to empty, so keys missing from JSON read as "" rather than null.
     */
    @SerializedName("UserId")
    public String UserId = "";

    @SerializedName("Username")
    public String Username = "";

    @SerializedName("Email")
    public String Email = "";

    @SerializedName("FullName")
    public String FullName = "";

    @SerializedName("Mobile")
    public String Mobile = "";

    @SerializedName("Address")
    public String Address = "";

    @SerializedName("Dob")
    public String Dob = "";

    @SerializedName("Country")
    public String Country = "";

    @SerializedName("Education")
    public String Education = "";

    @SerializedName("ReligiousStudy")
    public String ReligiousStudy = "";

    @SerializedName("Language")
    public String Language = "";

    @SerializedName("LearningMethod")
    public String LearningMethod = "";

    @SerializedName("RepeatCounter")
    public String RepeatCounter = "";

    /**
     * RegistrationDate alone has no default and stays null when absent.
     */
    @SerializedName("RegistrationDate")
    public String RegistrationDate;

    @SerializedName("ProfilePic")
    public String ProfilePic = "";

    @SerializedName("Password")
    public String Password = "";

    @SerializedName("Paytm")
    public String Paytm = "";

    /**
     * Starts as an empty object, so a missing Aboutus key still gives non-null access.
     */
    @SerializedName("Aboutus")
    public Model_AboutUs modelAboutUs = new Model_AboutUs();

    @SerializedName("ParentMobile")
    public String ParentMobile = "";
}
