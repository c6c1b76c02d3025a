/*
 * Checks how gathaDao works out a gatha's localCompleteFlag from pad logs. The test saves one
 * selected learning method and a two-pad gatha under S1, then inserts logs through padLogDao and
 * re-reads the gatha after each step.
 */
package com.sybetro.database;

import static org.junit.Assert.assertEquals;

import com.sybetro.SLPApp;
import com.sybetro.model.Model_Gatha;
import com.sybetro.model.Model_LearningMethod;
import com.sybetro.model.Model_Pad;
import com.sybetro.model.Model_PadLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GathaDaoTest {

    private final SLPApp app = (SLPApp) RuntimeEnvironment.getApplication();

    /**
     * A gatha is complete only when each of its distinct pads has a log above the pass mark: one
     * pad practised twice, or a second pad below the mark, does not complete a two-pad gatha.
     */
    @Test
    public void gathaCompletesOnlyWhenEveryPadHasAPassingLog() {
        Model_LearningMethod method = new Model_LearningMethod();
        method.LearningMethodID = "L1";
        // Marked selected with the same id, L1, that the logs below carry.
        method.IsSelected = "True";
        app.learningMethodDao.saveLearningMethods(new ArrayList<>(Arrays.asList(method)));

        Model_Gatha gatha = new Model_Gatha();
        gatha.GathaId = "G1";
        gatha.Seqno = "1";
        gatha.CompleteFlag = "False";
        gatha.mListPad.add(pad("P1"));
        gatha.mListPad.add(pad("P2"));
        app.gathaDao.saveGathas(new ArrayList<>(Arrays.asList(gatha)), "S1", app);

        log("P1", "80");
        log("P1", "90");
        // Worked numbers with the pass mark "20" given below: P1 has passed twice, but P2 at 20 is
        // not above the mark, so the gatha stays incomplete.
        log("P2", "20");
        assertEquals("False", app.gathaDao.getGathasWithFlags("1", "S1", "20").get(0).localCompleteFlag);

        // With 21, P2 now passes, so both distinct pads have a passing log.
        log("P2", "21");
        assertEquals("True", app.gathaDao.getGathasWithFlags("1", "S1", "20").get(0).localCompleteFlag);
    }

    private static Model_Pad pad(String padId) {
        Model_Pad pad = new Model_Pad();
        pad.PadId = padId;
        return pad;
    }

    private void log(String padId, String result) {
        Model_PadLog log = new Model_PadLog();
        log.PadId = padId;
        log.Result = result;
        log.Type = "1";
        log.LearningMethodID = "L1";
        app.padLogDao.insertLog(log);
    }
}
