/*
 * Gson target for one selectable language with id, name and selection flag; toString yields only
 * LanguageName, so converting it to text shows just the name.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_Language {

    @SerializedName("id")
    public int id;

    @SerializedName("LanguageID")
    public String LanguageID;

    @SerializedName("LanguageName")
    public String LanguageName;

    @SerializedName("IsSelected")
    public String IsSelected;

    @Override
    public String toString() {
        return LanguageName;

    }

}
