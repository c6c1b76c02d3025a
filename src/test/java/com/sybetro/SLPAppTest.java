/*
 * Checks SLPApp's start-up state under Robolectric: the open database is the file at the app's
 * database path, and the user store writes and reads through it. The second test prepares and
 * opens the database again through a new DatabaseHelper and a new UserInfoDao, and reads a row
 * saved before that.
 */
package com.sybetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sybetro.database.DatabaseHelper;
import com.sybetro.model.Model_UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SLPAppTest {

    /**
     * onCreate copies slp.sqlite to the app's database folder, opens it, and the stores write to
     * and read from it.
     */
    @Test
    public void appStartsWithItsDatabaseAndStores() {
        SLPApp app = (SLPApp) RuntimeEnvironment.getApplication();
        assertTrue(app.database.isOpen());
        // Comparing paths shows that the open database is the file in the app's database folder.
        assertEquals(app.getDatabasePath(DatabaseHelper.DB_NAME).getPath(), app.database.getPath());

        Model_UserInfo user = new Model_UserInfo();
        user.UserId = "7";
        user.FullName = "Asha";
        app.userInfoDao.saveUserInfo(user);
        assertEquals("Asha", app.userInfoDao.findUserInfo().FullName);
    }

    /**
     * A database file already in place is kept: preparing it again does not copy the empty asset
     * over the stored rows.
     */
    @Test
    public void preparingAgainKeepsTheStoredDatabase() throws Exception {
        SLPApp app = (SLPApp) RuntimeEnvironment.getApplication();
        Model_UserInfo user = new Model_UserInfo();
        user.UserId = "7";
        app.userInfoDao.saveUserInfo(user);

        DatabaseHelper helper = new DatabaseHelper(app);
        // prepareDatabase runs before openDatabase, because the file has to be in place before it
        // is opened.
        helper.prepareDatabase();
        // The new UserInfoDao below is made only after app.database is replaced, so it reads the
        // reopened file.
        app.database = helper.openDatabase();
        assertEquals("7", new com.sybetro.database.UserInfoDao(app).findUserInfo().UserId);
    }
}
