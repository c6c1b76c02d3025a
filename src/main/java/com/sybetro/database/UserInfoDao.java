/*
 * Stores the user profile in the UserInfo table, keyed by UserId. findUserInfo returns the first
 * row, saveUserInfo does an update or insert and first hands the nested about-us model to
 * aboutUsDao, and updateUserInfo updates without inserting. Two narrow writers change the
 * password, or the language and learning method, through execSQL with bound arguments.
 */
package com.sybetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sybetro.SLPApp;
import com.sybetro.model.Model_UserInfo;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

public class UserInfoDao {
	/**
	 * Used as the AppLog tag in findUserInfo; the two execSQL writers log under their own tags.
	 */
	public static String tableName = "Tbl_UserInfo";
	/**
	 * Kept so that saveUserInfo can reach SLPApp's aboutUsDao.
	 */
	Context context;
	SQLiteDatabase database;

	public UserInfoDao(Context context) {
		this.context = context;
		this.database = ((SLPApp) context.getApplicationContext()).database;
	}

	/**
	 * Expects every column read here in the cursor; findUserInfo selects *, which supplies them.
	 */
	public Model_UserInfo cursorToUserInfo(Cursor cur) {
		Model_UserInfo userInfo = new Model_UserInfo();
		userInfo.id = cur.getInt(cur.getColumnIndex("id"));
		userInfo.UserId = cur.getString(cur.getColumnIndex("UserId"));
		userInfo.Username = cur.getString(cur.getColumnIndex("Username"));
		userInfo.Email = cur.getString(cur.getColumnIndex("Email"));
		userInfo.FullName = cur.getString(cur.getColumnIndex("FullName"));
		userInfo.Mobile = cur.getString(cur.getColumnIndex("Mobile"));
		userInfo.Address = cur.getString(cur.getColumnIndex("Address"));
		userInfo.Dob = cur.getString(cur.getColumnIndex("Dob"));
		userInfo.Country = cur.getString(cur.getColumnIndex("Country"));
		userInfo.Education = cur.getString(cur.getColumnIndex("Education"));
		userInfo.ReligiousStudy = cur.getString(cur.getColumnIndex("ReligiousStudy"));
		userInfo.Language = cur.getString(cur.getColumnIndex("Language"));
		userInfo.LearningMethod = cur.getString(cur.getColumnIndex("LearningMethod"));
		userInfo.RepeatCounter = cur.getString(cur.getColumnIndex("RepeatCounter"));
		userInfo.ProfilePic = cur.getString(cur.getColumnIndex("ProfilePic"));
		userInfo.Password = cur.getString(cur.getColumnIndex("Password"));
		userInfo.ParentMobile = cur.getString(cur.getColumnIndex("ParentMobile"));
		userInfo.Paytm = cur.getString(cur.getColumnIndex("Paytm"));
		return userInfo;
	}

	/**
	 * id is left out, so an insert leaves it to SQLite and an update keeps the stored id.
	 */
	public ContentValues userInfoToValues(Model_UserInfo userInfo) {
		ContentValues userInfoValues = new ContentValues();
		userInfoValues.put("UserId", userInfo.UserId);
		userInfoValues.put("Username", userInfo.Username);
		userInfoValues.put("Email", userInfo.Email);
		userInfoValues.put("FullName", userInfo.FullName);
		userInfoValues.put("Mobile", userInfo.Mobile);
		userInfoValues.put("Address", userInfo.Address);
		userInfoValues.put("Dob", userInfo.Dob);
		userInfoValues.put("Country", userInfo.Country);
		userInfoValues.put("Education", userInfo.Education);
		userInfoValues.put("ReligiousStudy", userInfo.ReligiousStudy);
		userInfoValues.put("Language", userInfo.Language);
		userInfoValues.put("LearningMethod", userInfo.LearningMethod);
		userInfoValues.put("RepeatCounter", userInfo.RepeatCounter);
		userInfoValues.put("ProfilePic", userInfo.ProfilePic);
		userInfoValues.put("Password", userInfo.Password);
		userInfoValues.put("ParentMobile", userInfo.ParentMobile);
		userInfoValues.put("Paytm", userInfo.Paytm);
		return userInfoValues;
	}

	/**
	 * A null where clause deletes every profile row and returns how many were removed.
	 */
	public int deleteAllUserInfo() {
		return database.delete("UserInfo", null, null);
	}

	/**
	 * Returns null when the table is empty. The query has no ORDER BY, so with several rows, which
	 * one is first depends on SQLite.
	 */
	public Model_UserInfo findUserInfo() {
		Model_UserInfo userInfo = null;
		String selectQuery = "Select * from UserInfo";
		AppLog.log(tableName, selectQuery);
		Cursor cur = null;
		cur = database.rawQuery(selectQuery, null);
		if (cur != null && cur.moveToFirst()) {
			userInfo = cursorToUserInfo(cur);
		}
		// only the first row is used; the rest are skipped
		while (cur.moveToNext()) {

		}
		cur.close();
		return userInfo;
	}
	/**
	 * Changes only the row whose UserId matches; if no such row exists, nothing is written and no
	 * row is inserted.
	 */
	public void updateUserInfo(Model_UserInfo userInfo) {
		database.beginTransaction();
		ContentValues userInfoValues = userInfoToValues(userInfo);
		database.update("UserInfo", userInfoValues, "UserId=?", new String[] { String.valueOf(userInfo.UserId) });
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	/**
	 * The about-us data goes to aboutUsDao first. That write is outside the SQLite
	 * transaction, so it stays even if the row write does not complete.
	 */
	public void saveUserInfo(Model_UserInfo userInfo) {
		database.beginTransaction();

		((SLPApp) context.getApplicationContext()).aboutUsDao.saveAboutUs(userInfo.modelAboutUs);

		ContentValues userInfoValues = userInfoToValues(userInfo);
		// Existence is checked by UserId, the same key the update matches on.
		if (AppUtils.recordExists("UserInfo", "UserId", userInfo.UserId, database)) {
			database.update("UserInfo", userInfoValues, "UserId=?", new String[] { String.valueOf(userInfo.UserId) });
		} else {
			database.insert("UserInfo", null, userInfoValues);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Runs as a single statement with no transaction. The bound values follow the placeholder
	 * order: password, then userId.
	 */
	public void updatePassword(String userId, String password) {

		String sUpdate = "update UserInfo set Password=? where UserId=?";
		AppLog.log("Query updatePassWord", sUpdate);
		database.execSQL(sUpdate, new Object[] { String.valueOf(password), String.valueOf(userId) });

	}
	/**
	 * The statement has no WHERE clause, so every UserInfo row receives these values. The
	 * arguments bind as learningMethodId, then languageId, matching the placeholder order.
	 */
	public void updateLanguageAndLearningMethod(String learningMethodId,String languageId) {

		String query="update UserInfo set LearningMethod=?"
				+ " ,  Language=?";
		AppLog.log("Query updateLanguageAndLearningMethod", query);
		database.execSQL(query, new Object[] { String.valueOf(learningMethodId), String.valueOf(languageId) });

	}
}
