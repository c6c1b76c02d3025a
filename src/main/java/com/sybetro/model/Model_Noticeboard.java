/*
 * Gson target holding the notice board content as a single string.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_Noticeboard {

    @SerializedName("NoticeboardContent")
    public String NoticeboardContent;
}
