/*
 * Signs up and logs in through WebApi over a WebRequester bound to a bare Robolectric activity.
 * Each request hands its result to one shared callback, which stores it in answer. await polls
 * until answer is set, parses it into Model_Main and clears it, so requests must be made one at a
 * time, each followed by await. setUp starts the server through AppRun before any request.
 */
package com.sybetro.network;

import android.app.Activity;

import com.sybetro.AppRun;
import com.sybetro.model.Model_Main;
import com.sybetro.util.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sign-up and log-in through the app's WebApi and WebRequester against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

    private WebRequester requester;
    private String answer;

    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(String response) {
            answer = response;
        }

        @Override
        public void onError(String error) {
            // An error also sets answer, so the wait ends either way; the text is then parsed like
            // a normal body.
            answer = "error: " + error;
        }
    };

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        requester = new WebRequester(Robolectric.buildActivity(Activity.class).setup().get(), false, true);
    }

    private Model_Main await() throws Exception {
        assertTrue(AppRun.idleUntil(() -> answer != null));
        Model_Main main = AppUtils.parseJson(new Model_Main(), answer);
        // Cleared so the next await waits for a new answer and does not reuse this one.
        answer = null;
        return main;
    }

    private Model_Main signUp(String userName, String password) throws Exception {
        JSONObject params = new JSONObject();
        params.put("email", userName + "@mail.example");
        params.put("username", userName);
        params.put("password", password);
        params.put("fullName", "Full " + userName);
        params.put("mobile", "9876543210");
        params.put("LoggedInFrom", "Mobile");
        WebApi.signUp(requester, params, callback);
        return await();
    }

    @Test
    public void signUpThenLogIn() throws Exception {
        // Status "0" is success. The password contains a space, so it has to reach the server
        // intact.
        assertEquals("0", signUp("stub_mira", "pass word").Status);
        // Logging in with the name in upper case still works, and the reply carries the name as it
        // was signed up, in lower case.
        WebApi.login(requester, "STUB_MIRA", "pass word", callback);
        Model_Main login = await();
        assertEquals("0", login.Status);
        assertEquals("stub_mira", login.modelUserInfo.Username);
    }

    @Test
    public void wrongPasswordGetsMessageAndNoSession() throws Exception {
        signUp("stub_tara", "right");
        WebApi.login(requester, "stub_tara", "wrong", callback);
        Model_Main login = await();
        assertEquals("1", login.Status);
        assertEquals("Invalid username or password", login.ErrorText);
        // A failed log-in gives an empty UserId, not a null one or a missing user.
        assertEquals("", login.modelUserInfo.UserId);
    }

    @Test
    public void takenUserNameIsRefused() throws Exception {
        signUp("stub_ravi", "one");
        // A name differing only in case counts as taken.
        Model_Main again = signUp("Stub_Ravi", "two");
        assertEquals("1", again.Status);
        assertEquals("Username already exists", again.ErrorText);
    }
}
