/*
 * Gson target for one level: numeric id, level identifier, name, sutra count, completion flag and
 * sequence number, the last four kept as strings.
 */
package com.sybetro.model;

import com.google.gson.annotations.SerializedName;

public class Model_Levels {

    @SerializedName("id")
    public int id;

    @SerializedName("Levelid")
    public String Levelid;

    @SerializedName("Name")
    public String Name;

    @SerializedName("TotalSutra")
    public String TotalSutra;

    @SerializedName("CompleteFlag")
    public String CompleteFlag;

    @SerializedName("Seqno")
    public String Seqno;
}
