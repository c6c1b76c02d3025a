package com.sybetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sybetro.SLPApp;
import com.sybetro.model.Model_Gatha;

import java.util.ArrayList;

import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

/**
 * Gatha rows, plus per-sutra completion derived from the pad and padlog tables.
 */
public class GathaDao {
    public static String TABLE_NAME = "Tbl_Gatha";

    SQLiteDatabase db;
    private final Context context;
    public GathaDao(Context context) {
        this.context=context;
        this.db = ((SLPApp)context.getApplicationContext()).database;
    }

    public boolean isSutraComplete(String sutraId) {
        // Select incomplete gathas of the sutra
        String selectQuery = "Select * from Gatha where SutraId=? and  CompleteFlag='False'";
        AppLog.log(TABLE_NAME,selectQuery);
        // A sutra with no gatha rows at all is reported as complete.
        boolean iscomplete = true;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sutraId)});
        // any incomplete gatha means the sutra is not complete
        if (cursor != null && cursor.moveToFirst()) {
            iscomplete= false;
        }
        cursor.close();
        return iscomplete;
    }

    // gathas of a sutra; Flag is 'True' when every pad of the gatha has a passing log
    // for the given pad type and the active learning method
    public ArrayList<Model_Gatha> getGathasWithFlags(String padtype, String sutraId,String accuracyRatio) {
        String learningMethodID = ((SLPApp)context.
                getApplicationContext()).learningMethodDao.getActiveLearningMethod().LearningMethodID;

        // For each gatha, the inner query counts its pads, and separately counts its distinct pads
        // with a padlog row with Result above the threshold for this type and learning method. It
        // yields the GathaID when the log count is at least the pad count, and '' otherwise, so
        // one pad practised several times counts once. A gatha with no match falls back to its
        // stored completeFlag.
        String selectQuery = "select \n" +
                "* ,\n" +
                "case when b.GathaID isnull then a.completeFlag else 'True' end as Flag\n" +
                "from \n" +
                "Gatha as a\n" +
                "left outer join\n" +
                "(\n" +
                "\n" +
                "SELECT \n" +
                "case when a.PadCount <= b.PadLogCount then a.GathaID else '' end as GathaID\n" +
                " FROM \n" +
                "(\n" +
                "select GathaID,count(*) as PadCount from pad\n" +
                "group by  GathaID\n" +
                ") AS a,\n" +
                "(\n" +
                "select a.GathaID, count(distinct a.PadId) as PadLogCount  from \n" +
                "pad as a,\n" +
                "padlog as b\n" +
                "where\n" +
                "a.PadId = b.PadId and\n" +
                " cast (b.Result as double) > ? and\n" +
                "b.type = ?\n and LearningMethodID=?" +
                "   group by a.GathaID\n" +
                ") AS b\n" +
                "WHERE\n" +
                "a.GathaId = b.GathaId\n" +
                "\n" +
                ") as b\n" +
                "on\n" +
                "a.GathaID = b.GathaID \n" +
                "where\n" +
                "SutraID = ?\n" +
                "order by cast (a.SeqNo as int)";



        AppLog.log(TABLE_NAME,selectQuery);
        // Stays null when the sutra has no gathas.
        ArrayList<Model_Gatha> arrayGatha = null;
        // Arguments must follow the order of the ? marks: Result threshold, pad type, learning
        // method, sutra. accuracyRatio is bound as the threshold, and Result must be strictly greater
        // than it.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(accuracyRatio),
                String.valueOf(padtype), String.valueOf(learningMethodID), String.valueOf(sutraId)});
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            arrayGatha = new ArrayList<Model_Gatha>();
            do {
                Model_Gatha gatha = cursorToGatha(cursor);

                // Flag depends on the active learning method, so it goes into localCompleteFlag
                // and the stored CompleteFlag is left unchanged.
                gatha.localCompleteFlag = cursor.getString(cursor.getColumnIndex("Flag"));

                arrayGatha.add(gatha);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayGatha;
    }

    // save all Gatha
    public void saveGathas(ArrayList<Model_Gatha> arrayGatha, String SutraId, SLPApp app) {
        // Inserts a new row or updates the existing row with the same GathaId. Everything commits
        // only if the whole loop finishes.
        db.beginTransaction();

        for (Model_Gatha gatha : arrayGatha) {
            // Inserting Row
            ContentValues values = toContentValues(gatha);
            // The SutraId argument overrides whatever gatha.SutraId toContentValues put in.
            values.put("SutraId",SutraId);
            // Pads are saved before the gatha row itself is written.
            app.padDao.savePads(gatha.mListPad,gatha.GathaId);

            if (AppUtils.recordExists("Gatha", "GathaId", gatha.GathaId, db)) {
                db.update("Gatha", values, "GathaId=?" , new String[]{String.valueOf(gatha.GathaId)});
                continue;
            }
            db.insert("Gatha", null, values);

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // get mapping object
    public Model_Gatha cursorToGatha(Cursor cursor) {
        Model_Gatha gatha = new Model_Gatha();

        gatha.id = cursor.getInt(cursor.getColumnIndex("id"));
        gatha.GathaId = cursor.getString(cursor.getColumnIndex("GathaId"));
        gatha.Name = cursor.getString(cursor.getColumnIndex("Name"));
        gatha.Seqno = cursor.getString(cursor.getColumnIndex("Seqno"));
        gatha.ArthImage = cursor.getString(cursor.getColumnIndex("ArthImage"));
        gatha.ArthTextHindi = cursor.getString(cursor.getColumnIndex("ArthTextHindi"));
        gatha.ArthTextGuj = cursor.getString(cursor.getColumnIndex("ArthTextGuj"));
        gatha.ArthTextEng = cursor.getString(cursor.getColumnIndex("ArthTextEng"));
        gatha.CompleteFlag = cursor.getString(cursor.getColumnIndex("CompleteFlag"));
        gatha.SutraId = cursor.getString(cursor.getColumnIndex("SutraId"));

        return gatha;
    }

    public ContentValues toContentValues(Model_Gatha gatha) {
        ContentValues args = new ContentValues();

        args.put("GathaId", gatha.GathaId);
        args.put("Name", gatha.Name);
        args.put("Seqno", gatha.Seqno);
        args.put("ArthImage", gatha.ArthImage);
        args.put("ArthTextHindi", gatha.ArthTextHindi);
        args.put("ArthTextGuj", gatha.ArthTextGuj);
        args.put("ArthTextEng", gatha.ArthTextEng);
        args.put("CompleteFlag", gatha.CompleteFlag);
        args.put("SutraId", gatha.SutraId);

        return args;
    }

    // Deleting all
    public int deleteAllGathas() {
        return db.delete("Gatha", null, null);
    }

    public Model_Gatha getGatha(String gathaId) {
        // Select Query
        String selectQuery = "select * from Gatha  where GathaId=?";
        AppLog.log(TABLE_NAME,selectQuery);
        Model_Gatha gatha = null;


        // A null id is turned into the string "null" by String.valueOf, which matches no row.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(gathaId)});
        // read the first row
        if (cursor != null && cursor.moveToFirst()) {

            gatha = cursorToGatha(cursor);
        }
        cursor.close();

        return gatha;
    }
}
