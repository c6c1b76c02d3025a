/*
 * Checks that AppUtils.getJsonValue reads one key from a response body as text, and gives an empty
 * string when it cannot.
 */
package com.sybetro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void getJsonValueGivesANumericStatusAsText() {
        // A numeric 1 in the JSON comes back as the string "1".
        assertEquals("1", AppUtils.getJsonValue("Status", "{\"Status\":1,\"Errortext\":\"\"}"));
    }

    /**
     * A missing key, a JSON null and a body that is not JSON (an HTML error page) all give "".
     */
    @Test
    public void getJsonValueGivesEmptyForAFailedOrOddResponse() {
        assertEquals("", AppUtils.getJsonValue("Status", "{\"Errortext\":\"x\"}"));
        assertEquals("", AppUtils.getJsonValue("Status", "{\"Status\":null}"));
        // A body that is not JSON gives "" and does not throw.
        assertEquals("", AppUtils.getJsonValue("Status", "<html><body>502 Bad Gateway</body></html>"));
    }
}
